/*
 * Runs a blocking accept loop on a port taken from the configured licence-server URL and hands
 * each accepted socket to a LicenceProcessor on a thread pool. The constructor opens the socket
 * and the pool. run() must then be started on its own thread. Calling stopRequest() from another
 * thread ends the loop by closing the socket and interrupting that thread.
 */
package delicacy.servlet;

import delicacy.connection.ThreadConnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ServerSocketFactory;

import org.apache.log4j.Logger;

public class LicenceServer implements Runnable
{
	private volatile boolean stopRequested = false;
	private		Thread currentThread;
	private 	ServerSocket serverSocket;
	private 	boolean started = false;
	private		int port = 0;
	private 	ExecutorService executorService;
	private 	final static Logger __logger = Logger.getLogger(LicenceServer.class);
	
	public LicenceServer()
	{
		try
		{
			URL ub = new URL(ThreadConnection.getLicenceServerURL());
			// URL.getPort returns -1 when the URL has no explicit port. createServerSocket then
			// throws, the exception is printed, started stays false and serverSocket stays null.
			this.port = ub.getPort();
			
			ServerSocketFactory factory = ServerSocketFactory.getDefault();
			this.serverSocket = factory.createServerSocket(port);
			this.serverSocket.setReuseAddress(true);
			this.executorService = Executors.newFixedThreadPool(10);
			
			// The pool is created with 10 threads, which are all started at once instead of on the
			// first task.
			if(this.executorService instanceof ThreadPoolExecutor)
			{
				 ThreadPoolExecutor tpe = (ThreadPoolExecutor)this.executorService;
				 tpe.prestartAllCoreThreads();
				 tpe.setMaximumPoolSize(100);
			}
			
			this.started = true;
			__logger.info(String.format("Server started successfully at %1$d ...",this.port));
		}catch(Exception e)
		{ 
			e.printStackTrace();
		}
	}
	
	public void run()
	{
		__logger.info(String.format("start to accept socket at %1$d ...",this.port));
		this.currentThread = Thread.currentThread();
		try
		{
			// When stopRequest closes the socket, the blocked accept throws and the exception is
			// printed. The loop then exits either on the stop flag or on the closed-socket check
			// in the next pass.
			while(!this.stopRequested)
			{
				Socket socket = null;
				try {
					
					if(this.serverSocket != null && !this.serverSocket.isClosed())
					{
						socket = getServerSocket().accept();
						
						// If an accepted connection sends nothing for 30 seconds, the processor's
						// read throws a timeout, which ends that processor.
						socket.setSoTimeout(30000);
						LicenceProcessor tp = new LicenceProcessor(socket);
						this.executorService.execute(tp);
					}
					else
						break;
				}catch(Exception ee)
				{
					if(ee instanceof InterruptedException)
					{
						__logger.info("The thread is terminated by servlet ...");
						getServerSocket().close();
						break;
					}
					else
						ee.printStackTrace();
				}			
			}
			
			__logger.info("Server stopped normally ...");
		}
		catch(Exception e)
		{ 
			e.printStackTrace();
		}finally
		{
			try
			{
				if(this.serverSocket != null)
					getServerSocket().close();
				// Setting serverSocket to null makes a second run() exit immediately, because the
				// loop breaks when the socket is null.
				this.serverSocket = null;
				__logger.info("close server socket completed ...");
			}catch(IOException ex){
				ex.printStackTrace();
			}
			
		}
	}
	
	public void stopRequest()
	{
		try
		{
			if(this.executorService != null)
				executorService.shutdownNow();
			if(this.serverSocket != null)
				serverSocket.close();
			this.stopRequested = true;
			
			if(this.currentThread != null)
				this.currentThread.interrupt();
			
		}catch(IOException ex)
		{
			__logger.info(ex);
		}
		
	}
	
	public ServerSocket getServerSocket() {
		return serverSocket;
	}
	
	public void setServerSocket(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}
	
	public boolean isStarted() {
		return started;
	}
	
	public void setStarted(boolean started) {
		this.started = started;
	}
}
