/*
 * Listens on the port of the configured storage-server URL and passes each accepted socket to a
 * BusinessProcessor run on a thread pool. The constructor must succeed before run() is started on
 * its own thread. Calling stopRequest() from another thread sets the stop flag, shuts down the
 * pool, closes the socket and interrupts the accepting thread.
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

public class StorageServer implements Runnable
{
	private volatile boolean stopRequested = false;
	private		Thread currentThread;
	private 	ServerSocket serverSocket;
	private 	boolean started = false;
	/**
	 * The pool is static and public, so every instance and any other class share one pool, and
	 * each construction replaces it.
	 */
	public static  ExecutorService executorService;
	private static final Logger __logger = Logger.getLogger(StorageServer.class);
	
	public StorageServer()
	{
		try
		{
			URL url = new URL(ThreadConnection.getStorageServerURL());
			int port = url.getPort();
			
			ServerSocketFactory factory = ServerSocketFactory.getDefault();
			this.serverSocket = factory.createServerSocket(port);
			this.serverSocket.setReuseAddress(true);
			/**create storage.poolnum threads pool for handling storage socket*/
			executorService = Executors.newFixedThreadPool(ThreadConnection.getStoragePoolNum());
			// All core threads are started at once, and the maximum pool size is raised to 2000.
			if(executorService instanceof ThreadPoolExecutor)
			{
				 ThreadPoolExecutor tpe = (ThreadPoolExecutor)executorService;
				 tpe.prestartAllCoreThreads();
				 tpe.setMaximumPoolSize(2000);
			}
			
			this.started = true;
			__logger.info(String.format("Storage server started successfully at %1$d ...",port));
		}catch(Exception e)
		{ 
			e.printStackTrace();
		}
	}
	
	public void run()
	{
		__logger.info("start to accept socket .....");
		this.currentThread = Thread.currentThread();
		try
		{
			while(!this.stopRequested)
			{
				Socket socket = null;
				try {
					
					if(this.serverSocket != null && !this.serverSocket.isClosed())
					{
						socket = getServerSocket().accept();
						
						// Each socket is handed off without waiting, so accepting continues while
						// the pool works through the processors.
						BusinessProcessor tp = new BusinessProcessor(socket);
						executorService.execute(tp);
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
		}
		finally
		{
			try
			{
				if(this.serverSocket != null)
					getServerSocket().close();
				// After the close, serverSocket is null, so later getServerSocket calls return
				// null and a second run() exits at once.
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
			// The flag is set before the socket is closed, so after the blocked accept throws, the
			// loop normally exits on the flag.
			this.stopRequested = true;
			if(executorService != null)
				executorService.shutdownNow();
			
			if(this.serverSocket != null)
				serverSocket.close();
			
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
