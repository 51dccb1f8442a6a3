/*
 * Handles one accepted connection on a pool thread. It reads the incoming bytes, decrypts them
 * with DES, logs the plain text, answers "OK", and closes the socket when it is done.
 */
package delicacy.servlet;

import delicacy.common.DES;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.log4j.Logger;

public class LicenceProcessor implements Runnable 
{
	private final Socket socket;
	private final static Logger __logger = Logger.getLogger(LicenceProcessor.class);
	private final SocketAddress peerAddress;
	private final String stringAddress;
	
	
	public LicenceProcessor(Socket s)
	{
		this.socket = s;
		this.peerAddress = this.socket.getRemoteSocketAddress();
		
		String ss = peerAddress.toString();
		int idx = ss.indexOf(':');
		this.stringAddress = ss.substring(1,idx);
	}
	
	public void run()
	{
		long time1 = System.currentTimeMillis();
		__logger.info("start process a connection from "+ stringAddress);
		
		try
		{
			InputStream is = this.socket.getInputStream();
			byte[] buff = new byte[8192];
			int len =0;
			// Each read of up to 8192 bytes is decoded, decrypted and answered separately. A read
			// shorter than the buffer ends the loop, and so does end of stream.
			while((len = is.read(buff)) > 0)
			{
				__logger.info(String.format("received data length : %1$d", len));
				String receivedData = new String(buff,0,len,"UTF-8");
				__logger.info(receivedData);
				DES des  = new DES("DES_KEY_PLACEHOLDER");
				String desData = des.DEC(receivedData);
				__logger.info(desData);
				OutputStream os = this.socket.getOutputStream();
				os.write("OK".getBytes());
				if(len < 8192 )
					break;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				// Reached on every path, including exceptions, so the connection is always closed.
				this.socket.close();
				__logger.info("socket closed ...");
			}catch(IOException ex){__logger.info(ex);}
		}
		long time2 = System.currentTimeMillis();
		__logger.info(String.format("time used : %1$d", (time2 - time1)));
	}
	
}
