/*
 * Holds process-wide gateway state in static fields: a Service, five Hashtables, and running,
 * ready and connected flags, each read and replaced through its own static getter and setter.
 * Nothing is initialised here, so each getter returns null, or false for a flag, until its setter
 * has been called.
 */
package net.rim.protocol.gpaklayer;

import java.util.Hashtable;

import net.rim.service.Service;

public class GatewayState
{
	private static Service service;
	private static Hashtable addressTable;
	private static Hashtable contentTable;
	private static Hashtable folderTable;
	private static Hashtable mailboxTable;
	private static Hashtable messageTable;
	/**
	 * The three flags are independent booleans; no setter checks or changes another, so any
	 * combination of running, ready and connected can be stored.
	 */
	private static boolean running;
	private static boolean ready;
	private static boolean connected;
	
	public static Hashtable getAddressTable()
	{
		return addressTable;
	}
	
	public static Hashtable getContentTable()
	{
		return contentTable;
	}
	
	public static Hashtable getFolderTable()
	{
		return folderTable;
	}
	
	public static Hashtable getMailboxTable()
	{
		return mailboxTable;
	}
	
	public static Hashtable getMessageTable()
	{
		return messageTable;
	}

	public static Service getService()
	{
		return service;
	}
	
	public static boolean isRunning()
	{
		return running;
	}
	
	public static boolean isReady()
	{
		return ready;
	}
	
	public static boolean isConnected()
	{
		return connected;
	}
	
	/**
	 * A setter swaps the reference that later getter calls return; a table obtained earlier still
	 * points at the old instance.
	 */
	public static void setAddressTable(Hashtable addressTable)
	{
		GatewayState.addressTable = addressTable;
	}
	
	public static void setContentTable(Hashtable contentTable)
	{
		GatewayState.contentTable = contentTable;
	}
	
	public static void setFolderTable(Hashtable folderTable)
	{
		GatewayState.folderTable = folderTable;
	}
	
	public static void setRunning(boolean running)
	{
		GatewayState.running = running;
	}
	
	public static void setReady(boolean ready)
	{
		GatewayState.ready = ready;
	}
	
	public static void setConnected(boolean connected)
	{
		GatewayState.connected = connected;
	}
	
	public static void setMailboxTable(Hashtable mailboxTable)
	{
		GatewayState.mailboxTable = mailboxTable;
	}
	
	public static void setMessageTable(Hashtable messageTable)
	{
		GatewayState.messageTable = messageTable;
	}

	public static void setService(Service service)
	{
		GatewayState.service = service;
	}
}
