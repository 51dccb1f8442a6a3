package delicacy.common;

import java.net.Socket;

/**
 * Handles a binary upload for the named procedure and returns a string result.
 */
public interface GenericBinaryUpWorker 
{
	public String execute(String procedureName,PackageWithBinaryData posd,Socket s) throws Exception;
}
