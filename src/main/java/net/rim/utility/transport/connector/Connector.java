/*
 * Creates one Connector on the first getInstance call; it owns a Listener on the local port and a
 * SendQueue to the remote host. Both send methods hand the message to the queue and return the
 * queue's result. shutdown stops both and clears the instance, so the next getInstance builds a
 * fresh pair.
 */
package net.rim.utility.transport.connector;

import java.io.ByteArrayOutputStream;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.shared.service.log.LogService;

public class Connector
{
	/**
	 * These are read only when the instance is built, so a change takes effect after shutdown and
	 * the next getInstance.
	 */
	public static int iListeningPort = 1234;
	public static int iRemoteHostPort = 5678;
	public static String strRemoteHostName = "localhost";	
	public static int iMaxQueueSize = 25;

	private static Connector m_Instance = null;

	private static Listener m_Listener;
	private static SendQueue m_SendQueue;

	private Connector()
	{
		m_Listener     = null;
		m_SendQueue    = null;
	}

	public static Connector getInstance()
	{
		if( m_Instance == null)
		{
			m_Instance = new Connector();
			m_Instance.initialize();
		}
			
		return m_Instance;
	}

	private void initialize()
	{
		IMLogger.log(LogService.LEVEL_INFO,"starting Connector");
		
		m_Listener = new Listener(iListeningPort,this);
		m_Listener.initialize();
		
		m_SendQueue = new SendQueue(strRemoteHostName,iRemoteHostPort,iMaxQueueSize);
		m_SendQueue.initialize();
	}

	public boolean sendMessage(String aMsg)
	{
		return m_SendQueue.addJob(aMsg);
	}

	public boolean sendMessage(ByteArrayOutputStream aMsg)
	{
		return m_SendQueue.addJob(aMsg);
	}	

	public void receiveMessage()
	{
	}

	public void shutdown()
	{
		m_Listener.shutdown();
		m_SendQueue.shutdown();
		m_Instance = null;
		IMLogger.log(LogService.LEVEL_INFO,"Connector shutdown");
	}
	
	//Tells the sender that the listener on the other side (Remote Listening Service)is down.
	public void notifySenderThatRemoteListenerIsDown()
	{
		m_SendQueue.notifySenderThatRemoteListenerIsDown();
	}

}
