package delicacy.common;

import java.net.Socket;

/**
 * Handles a binary upload with the request content and returns a string result.
 */
public interface GenericBinaryUpWorker 
{
	public String execute(String content,PackageWithBinaryData receivedData,Socket s) throws Exception;
}
