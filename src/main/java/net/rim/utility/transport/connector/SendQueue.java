/*
 * Buffers outgoing data as length-prefixed direct ByteBuffers in a bounded FIFO, which one worker
 * thread started by initialize drains into a Sender. Producers call addJob, and the worker takes
 * jobs only while the sender reports a connection. When the sender is not connected, the worker
 * calls connect and joins the returned thread before going on. shutdown clears the run flag,
 * interrupts the worker and shuts the sender down.
 */
package net.rim.utility.transport.connector;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.shared.service.log.LogService;

public class SendQueue implements Runnable
{

	private LinkedList m_Queue           = null;
	private Sender     m_SenderWorker    = null;
	private int        m_iMaxSize        = 25;
	private boolean    m_bKeepProcessing = true;
	private Thread     m_ProcessingThread = null;
	private String     m_strThreadName = "SendQueue";
	private Class      m_streamType = ByteArrayOutputStream.class;
	private Thread 	   m_ConnectingThread = null;
	
	private SendQueue()
	{
	}
	
	public SendQueue(String aStrRHName, int aIRHPort, int aMaxSize)
	{ 
		m_Queue = new LinkedList();
		m_iMaxSize = aMaxSize;
		m_SenderWorker = new Sender(aStrRHName,aIRHPort);
	}

	public void initialize()
	{
		m_ProcessingThread = new Thread(this,m_strThreadName);
		m_ProcessingThread.start( );
	}	

	/**
	 * Queues a String or ByteArrayOutputStream as a length-prefixed buffer.
	 * 
	 * @param aData
	 * @return false if the queue is full
	 */
	public synchronized boolean addJob(Object aData)
	{
		boolean bSuccess = false;
		// A full queue drops the data and returns false; the caller is never blocked.
		if (m_Queue.size() < m_iMaxSize)
		{ 
			ByteBuffer tempByteBuffer = null;
			int iSize = 0;
			

			// Anything that is not a ByteArrayOutputStream is cast to String, so other types throw
			// ClassCastException. Example: data of 3 bytes gives a 7-byte buffer, a big-endian int
			// 3 followed by the bytes.
			if (!m_streamType.isInstance( aData ))
			{
				byte[] data = ((String) aData).getBytes();
				iSize = data.length;

				tempByteBuffer = ByteBuffer.allocateDirect(iSize+4);
				tempByteBuffer.putInt(iSize);
				tempByteBuffer.put(data);
			}
			else 
			{
				iSize = ((ByteArrayOutputStream) aData).size();
				
				tempByteBuffer = ByteBuffer.allocateDirect(iSize+4);
				tempByteBuffer.putInt(iSize);
				tempByteBuffer.put(((ByteArrayOutputStream) aData).toByteArray());
			}

			m_Queue.addLast(tempByteBuffer);
			notify();
			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	
	/**
	 * Waits until a buffer is queued and removes it.
	 * 
	 * @return the oldest queued buffer
	 * @throws InterruptedException
	 */
	private synchronized  Object getJob() throws InterruptedException
	{
		// The loop rechecks emptiness after every wake, and an interrupt from shutdown ends the
		// wait with InterruptedException.
		while (m_Queue.isEmpty())
		   wait();
		
		return m_Queue.removeFirst();
	}	

	public void run()
	{
		IMLogger.log(LogService.LEVEL_INFO,m_strThreadName + " thread started");

        while (m_bKeepProcessing) 
        {
        	ByteBuffer bb = null;
        	
        	if (m_SenderWorker.isConnected()) 
        	{
        		try 
        		{
	        		bb = (ByteBuffer) this.getJob();
				} 
	        	catch (InterruptedException e) 
				{
					//the thread has been interrupted
				}
        	} 
        	// A job taken just before the link drops is held in bb and sent only after the
        	// reconnect attempt's thread has finished.
        	if (!m_SenderWorker.isConnected() && m_bKeepProcessing)
        	{
        		Thread sendingThread = m_SenderWorker.connect();
        		if (sendingThread != null)
        		{
	        		try
	        		{
	        			sendingThread.join();
	        		}
					catch (InterruptedException e)
					{
						//Since the thread has been interrupted
					}
        		}
			}
        	if (bb != null)
        		m_SenderWorker.Send(bb);
        }
        IMLogger.log(LogService.LEVEL_INFO,m_strThreadName + " thread stopped");
	}

	public void shutdown()
	{
		m_bKeepProcessing = false;
		// The interrupt frees the worker if it is blocked in getJob or join, so it can see the
		// cleared flag.
		m_ProcessingThread.interrupt();
		m_SenderWorker.shutdown();
	}
	
	public void notifySenderThatRemoteListenerIsDown() 
	{
		m_SenderWorker.notifySenderThatRemoteListenerIsDown();
	}
}
