/*
 * Callback that SocketClient's binary, download and upload calls invoke with the open socket after
 * the request is sent and before the reply is read.
 */
package delicacy.httpclient;

import java.net.Socket;

/**
 * 连接创建完成后，可以注册该接口
 */
public interface AfterConnectionCreated {
    public void connectionCreated(Socket socket) throws Exception;
}
