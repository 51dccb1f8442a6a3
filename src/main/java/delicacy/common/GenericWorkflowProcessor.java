/*
 * Contract for a workflow processor. It starts processes from a definition, advances activities
 * given environment variables and an executor id, and returns a BusinessAbstract summary for each.
 * It also evaluates boolean expressions, returns activity owners as an int array and fetches
 * business data as a string. Each method may throw any Exception.
 */
package delicacy.common;

import delicacy.system.bean.ProcessInformation;
import delicacy.system.bean.SystemProcessDefinition;

import java.util.Map;

public interface GenericWorkflowProcessor 
{
	//启动新的工作流程
	public BusinessAbstract startNewWorkflow(SystemProcessDefinition processDefinition,Map environmentVariable,int executorId) throws Exception;
	
	//监测处理流程，并返回摘要
	public BusinessAbstract executeActivity(ProcessInformation processInfo,Map environmentVariable,int executorId,boolean finished,boolean checkAgent) throws Exception;

	//计算表达式的值
	public boolean computeExpression(String expression) throws Exception;

	//查找环节的处理人
	public int[] findActivityOwner(int processId,Integer defaultEmployeeId,Integer departmentId,Integer roleId,Integer checkDepartmentOverlap) throws Exception;

	//获取业务数据
	public String getBusinessData(Integer processId) throws Exception;	
}
