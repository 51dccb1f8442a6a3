/*
 * Extends the base process activity with links to preceding and following activities, a list of
 * watched activities and a condition string, so that activities can be joined into a graph.
 */
package delicacy.system.bean;

import java.util.ArrayList;
import java.util.List;

public class ProcessActivity extends BaseSystemProcessActivity{

	/**
	 * 上一环节活动
	 */
	private List<ProcessActivity> previousActivities = new ArrayList<ProcessActivity>();
	/**
	 * 下一环节活动
	 */
	private List<ProcessActivity> nextActivities = new ArrayList<ProcessActivity>();
	
	/**
	 * 关注的活动
	 */
	private List<BaseSystemProcessActivity> attentions = new ArrayList<BaseSystemProcessActivity>();
	
	/**
	 * 条件
	 */
	private String condition;
	/**
	 * Getters return the live lists and setters store the given reference, so callers edit links
	 * in place. The lists start empty, so they are null only if a setter is passed null.
	 */
	public List<ProcessActivity> getPreviousActivities() {
		return previousActivities;
	}

	public void setPreviousActivities(List<ProcessActivity> previousActivities) {
		this.previousActivities = previousActivities;
	}

	public List<ProcessActivity> getNextActivities() {
		return nextActivities;
	}

	public void setNextActivities(List<ProcessActivity> nextActivities) {
		this.nextActivities = nextActivities;
	}

	public List<BaseSystemProcessActivity> getAttentions() {
		return attentions;
	}

	public void setAttentions(List<BaseSystemProcessActivity> attentions) {
		this.attentions = attentions;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
	
}
