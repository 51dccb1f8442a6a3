package delicacy.common;

/**
 * A named query (action NQ): takes the condition as JSON and answers the BaseCollection JSON.
 */
public interface GenericQuery {
	public String find(String json) throws Exception;
}
