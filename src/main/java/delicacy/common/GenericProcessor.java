package delicacy.common;

/**
 * A named processor (action EP): takes the content as JSON and answers JSON; the second argument
 * is the HTTP request where there is one, and null over a socket.
 */
public interface GenericProcessor {
	/**
	 * request may be null, as it is for socket calls.
	 */
	public String execute(String json, Object request) throws Exception;
}
