/*
 * Parses a logical condition expression into a QueryCondition tree. SQLProcessor tokenizes the
 * text and processes the full inclusive token range, then generateOrVariable fills a root marked
 * as top level. A null token list yields null. main runs one sample expression and prints the
 * resulting tree.
 */
package delicacy.common;

import java.util.List;

/**
 * 解析逻辑条件表达式，生成查询条件树
 */
public class ConditionExpression 
{

	public static void main(String[] args) 
	{
		try
		{
			ConditionExpression ce = new ConditionExpression();
			QueryCondition qc = ce.analysisExpression("天数<=5 or (天数>5 and !(请假类型='事假' or 请假类型='病假'))");
			System.out.println(QueryCondition.outputToString(qc,""));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public QueryCondition analysisExpression(String expression)
	{
		QueryCondition res = new QueryCondition();
		List<Token> allTokens = SQLProcessor.findAllTokens(expression);
		if(allTokens == null)
		{
			return null;
		}
		List<Token> tokens = SQLProcessor.processTokens(expression, allTokens, 0, allTokens.size()-1);
		res.setIsTopLevel(true);		//标记为顶层条件
		SQLProcessor.generateOrVariable(res, expression, tokens, true);
		return res;
	}
	
	
	
}
