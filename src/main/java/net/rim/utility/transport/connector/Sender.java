/*
 * Connects a non-blocking SocketChannel to a fixed address on a worker thread and writes buffers
 * to it. connect starts the worker, which loops in waitForConnectionToLCS until connected or shut
 * down: it opens a channel when no connect is pending, tries finishConnect and sleeps between
 * tries. m_bIsConnected is set there and cleared by a failed write or by
 * notifySenderThatRemoteListenerIsDown.
 */
package net.rim.utility.transport.connector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.shared.service.log.LogService;

public class Sender implements Runnable 
{
	/**
	 * Ten seconds in milliseconds; the field is static, so a change applies to every Sender.
	 */
	public static int m_WaitBetweenAttempts = 10 * 1000;

	private   String               m_RemoteHostName     = null;
	private   int                  m_RemoteHostPort     = 0;
			
	private   InetSocketAddress    m_InetSocketAddress  = null;
	private   SocketChannel        m_SocketChannel      = null; 
		
	private   boolean              m_bIsConnected       = false;
	private   boolean              m_bKeepWaitingForConnection;
	private   boolean              m_bWasConnectedBefore = false;
	
	private   String               m_strThreadName = "Connecting";
	private   Thread               m_workerThread;

	private Sender()
	{
	}
		
	public Sender(String aStrRHName, int aIRHPort)
	{
		m_RemoteHostName = aStrRHName;
		m_RemoteHostPort = aIRHPort;	
		m_InetSocketAddress = new InetSocketAddress(m_RemoteHostName, m_RemoteHostPort);
	}

	private void init()
	{
		try 
		{
			if( m_SocketChannel != null )
			{
				// The old channel is closed before a new one replaces it, so each attempt leaves
				// at most one open.
				m_SocketChannel.close();
			}
			m_SocketChannel = SocketChannel.open();
			//channel should always be non blocking
			m_SocketChannel.configureBlocking(false);
			//now that the Channel is configured connect it
			m_SocketChannel.connect(m_InetSocketAddress);			
		}	
		catch(IOException iox)
		{
			IMLogger.log(LogService.LEVEL_ERROR,"Sender NOT created");
		}
	}
	
	private void waitForConnectionToLCS()
	{
		m_bKeepWaitingForConnection = true;
		
		try
		{
			while(m_bKeepWaitingForConnection)
			{		  
				// A new channel is opened when there is none or its connect is no longer pending,
				// for example after it failed; a pending connect is left to finish.
				if(m_SocketChannel == null || !m_SocketChannel.isConnectionPending())
				{
					this.init();
				}

				try
				{
					if(m_SocketChannel.isConnectionPending()) 
					{
						m_SocketChannel.finishConnect();
					}	
				}	
				catch (IOException ioe)
				{
					//connection not finished, retried after the wait
				}
			
				if(m_SocketChannel.isConnected())
				{
					m_bKeepWaitingForConnection = false;
					m_bIsConnected = true;
					IMLogger.log(LogService.LEVEL_INFO,"connection TO remote listener created");
				} 
				else 
				{
					// shutdown interrupts this sleep, and the InterruptedException catch then ends
					// the loop.
					Thread.sleep(m_WaitBetweenAttempts);
				}
			} 
		}
		catch (InterruptedException e)
		{
			//The thread has received an interruption signal, so close
		}
	}

	public Thread connect()
	{
		try
		{
			// When m_bWasConnectedBefore is set, the old channel is dropped, so the worker starts
			// from a new one.
			if(m_bWasConnectedBefore)
			{
				if( m_SocketChannel != null )
				{
					m_SocketChannel.close();
				}	
				
				m_SocketChannel = null;
			}

			m_workerThread = new Thread(this,m_strThreadName);			
			m_workerThread.start();

			return m_workerThread;
		} 
		catch(IOException iox)
		{
			IMLogger.log(LogService.LEVEL_ERROR,"Sender could NOT connect");
			return null;
		} 
	}

	public boolean isConnected()
	{
		return this.m_bIsConnected;
	}

	public void notifySenderThatRemoteListenerIsDown() 
	{
		this.m_bIsConnected = false;		
	}

	public void run()
	{
		this.waitForConnectionToLCS();
	}
	
	public void Send(ByteBuffer bb)
	{
		int iNoOfBytesOut = 0;

		try 
		{
			// flip makes the filled buffer readable from its start, so callers must pass it still
			// in write mode, not already flipped.
			bb.flip();
			// A non-blocking write may send only part of the buffer, so it is repeated until
			// nothing remains.
			while(bb.hasRemaining())
			{
				m_SocketChannel.write(bb);
			}
		} 
		catch (IOException e) 
		{
			//something went wrong mark the sender for reconnection
			m_bIsConnected = false;
		}
	
	}
	
	public void shutdown() 
	{
		try
		{
			if( m_bKeepWaitingForConnection )
			{
				m_bKeepWaitingForConnection = false;
				//the thread is only sleeping, we have to wake it up here.
				m_workerThread.interrupt();
			}
				
			if( m_SocketChannel != null )
			{
				m_SocketChannel.close();
				m_SocketChannel = null;
				IMLogger.log(LogService.LEVEL_INFO,"sending socket closed");
			}
		}
		catch (IOException e) 
		{
			IMLogger.log(LogService.LEVEL_INFO,"problems closing sender socket");
		}

		IMLogger.log(LogService.LEVEL_INFO,"Sender shutdown");
	}
}
