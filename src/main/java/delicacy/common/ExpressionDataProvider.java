/*
 * Lets callers look up a value object by an argument string, leaving it to each implementation how
 * names resolve.
 */
package delicacy.common;

public interface ExpressionDataProvider 
{
	public Object getObject(String argument);
}
