/*
 * Contract for handling a string arriving on a socket: the implementation gets the text and the
 * socket and returns a string result, and it may throw any exception.
 */
package delicacy.common;

import java.net.Socket;

public interface SocketProcessor {
    public String execute(String jsonString, Socket socket) throws Exception;
}
