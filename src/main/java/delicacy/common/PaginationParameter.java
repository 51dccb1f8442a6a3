/*
 * Carries a page request: page number, page size and an extra condition string. It can be built
 * from a parameter map.
 */
package delicacy.common;

import java.util.Map;

public class PaginationParameter {
	
	/**
	 * Reads currentPage, pageSize, addtionalCondition and pageLines, each only when its value is
	 * non-null. pageLines is read last, so it overrides pageSize when both are present. Returns
	 * null if none of the four keys holds a value; any that are absent default to 0 or null.
	 */
	public static PaginationParameter generateFromMap(Map<String,Object> params){
		boolean found = false;
		int currentPage = 0;
		int pageSize = 0;
		String condition = null;
		Object val = null;
		if((val = params.get("currentPage"))!=null){
			currentPage = BaseHelpUtils.getIntValue(val);
			found = true;
		}
		if((val = params.get("pageSize"))!=null){
			pageSize = BaseHelpUtils.getIntValue(val);
			found = true;
		}
		if((val = params.get("addtionalCondition"))!=null){
			condition = BaseHelpUtils.getString(val);
			found = true;
		}
		if((val = params.get("pageLines"))!=null){
			pageSize = BaseHelpUtils.getIntValue(val);
			found = true;
		}
		if(!found)
			return null;
		PaginationParameter pp = new PaginationParameter();
		pp.setCondition(condition);
		pp.setCurrentPage(currentPage);
		pp.setPageSize(pageSize);
		return pp;
	}
	
	/**
	 * Both ints start at 0. generateFromMap copies in whatever the map holds, with no range check.
	 */
	private int currentPage = 0;
	private int pageSize = 0;
	private String condition;
	
	/**
	 * @return the currentPage
	 */
	public int getCurrentPage() {
		return currentPage;
	}
	/**
	 * @param currentPage the currentPage to set
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}
	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * @return the condition
	 */
	public String getCondition() {
		return condition;
	}
	/**
	 * @param condition the condition to set
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}
	
}
