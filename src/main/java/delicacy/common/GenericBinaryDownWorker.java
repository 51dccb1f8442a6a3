/*
 * Handler contract: takes a received binary package and its socket, and returns a
 * PackageWithBinaryData result or throws any Exception.
 */
package delicacy.common;

import java.net.Socket;

public interface GenericBinaryDownWorker 
{
	public PackageWithBinaryData execute(PackageWithBinaryData receivedData,Socket s) throws Exception;
}
