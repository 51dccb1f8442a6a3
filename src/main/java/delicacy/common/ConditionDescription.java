/*
 * Builds one SQL condition fragment with ? placeholders from a column name, an operator string, a
 * condition type and a parameter count. It also holds the argument values and the joining
 * relation, " AND " by default, for the caller to bind and combine.
 */
package delicacy.common;

public class ConditionDescription {
	
	//获取或设置参数数量
	public int getParameterNumber() {
		return __parameterNumber;
	}
	public void setParameterNumber(int value) {
		__parameterNumber = value;
	}

	//获取或设置条件类型  1：范围
	public int getConditionType() {
		return __conditionType;
	}
	public void setConditionType(int value) {
		__conditionType = value;
	}
	
	//关系，=,<=,>=,>,<
	public String getConditionString() {
		return __conditionString;
	}
	public void setConditionString(String value) {
		__conditionString = value;		
	}
	
	//数据库字段名称
	public String getColumnName() {
		return __columnName;
	}
	public void setColumnName(String value) {
		__columnName = value;			
	}
	
	//关系 默认为" AND "，或者" OR "
	public String getRelation() {
		return __relation;
	}
	public void setRelation(String value) {
		__relation = value;			
	}
	
	public Object[] getArguments()
	{
		return __args;
	}
	public void setArguments(Object[] value)
	{
		__args = value;
	}
	
	//自由条件模式
	public boolean getFreeMode()
	{
		return __isFreeMode;
	}
	public void setFreeMode(boolean value)
	{
		__isFreeMode = value;
	}
	
	//生成条件描述
	public String generateConditionString()
	{
		return generateConditionString(__columnName);
	}

	//生成条件描述
	public String generateConditionString(String columnName)
	{
		// The column passed in replaces the stored name for every type except 99, which ignores
		// it.
		StringBuilder sb = new StringBuilder();
		switch(__conditionType)
		{
		case 1:		//范围模式,参数固定为两个
			sb.append(columnName);
			sb.append(" ");
			// Types 1 and 2 upper-case the operator, so it must be set or this throws. With
			// "between" the result is "col BETWEEN ? AND ? ".
			sb.append(__conditionString.toUpperCase());
			sb.append(" ");
			sb.append("?");
			sb.append(" AND ");
			sb.append("? ");			
			break;		
		case 2:		//枚举模式
			sb.append(columnName);
			sb.append(" ");
			sb.append(__conditionString.toUpperCase());
			sb.append(" (");
			// Writes one placeholder per parameter: "in" with three parameters gives "col IN
			// (?,?,?) ", and zero parameters gives empty parentheses.
			for(int i=0;i<__parameterNumber;i++)
			{
				if(i>0)
				{
					sb.append(",");
				}
				sb.append("?");
			}
			sb.append(") ");		
			break;
		case 99:	//跟随模式，直接使用条件字符串
			sb.append(__conditionString);
			break;
		default:	//默认基本模式
			sb.append(columnName);
			sb.append(" ");
			// Falls back to "=" when the helper finds the operator blank, giving "col = ? " for
			// one parameter.
			sb.append(BaseHelpUtils.isNullOrEmpty(__conditionString) ? "=" : __conditionString);
			sb.append(" ");
			// An operator given no value, such as "is null", takes no placeholder.
			if (__parameterNumber > 0) {
				sb.append("? ");
			}
			break;
		}
		return sb.toString();
	}
	
	private int __parameterNumber = 0;
	private int __conditionType = 0;
	private String __conditionString;
	private String __columnName;					//数据库字段名称
	private String __relation = " AND ";	//默认AND，或者OR
	private Object[] __args;						//参数数组values
	private boolean __isFreeMode = false;			//自由模式
}
