/*
 * Holds the process-wide state of the BBSIP layer in static fields reached through static getters
 * and setters. The state covers the owning service, the stop flag, the primary and secondary SIP
 * server addresses with their health scores and last ping times, timing settings, the datagram
 * socket and its lock object, the provisioning queue and a notify flag. Every caller shares the
 * same values, so an instance matters only for its constructor, which resets most of the fields.
 * The Lock handed out by getLock is created by that constructor and stays null until an instance
 * exists.
 */
package net.rim.protocol.bbsip;

import java.net.DatagramSocket;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.bbsip.parsing.ProvisioningQueue;
import net.rim.service.Service;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class BBSIPLayerSharedData
{
	private static Service service = null;
	
	/**
	 * Read through isLayerStopping; it starts false and is set back to false whenever an instance
	 * is constructed.
	 */
	private static boolean layerStopping = false;
	
	protected static String primarySipServerName = null;
	protected static int primarySipServerPort = 0;
	/**
	 * Active flag, last ping time and health score for the primary server; the secondary server
	 * has a matching set below.
	 */
	static boolean primSipSrvActiveState = false;
	static long lastPingtimePrim = 0l;
	/**
	 * A score of zero means good health; each IncrementPrimHealthScores call adds one, and only
	 * resetPrimHealthScores brings it back to zero.
	 */
	static int primHealthScores = 0;
	
	protected static String secondarySipServerName = null;
	protected static int secondSipServerPort = 0;
	static boolean secondSipSrvActiveState = false;
	static long lastPingtimeSecond = 0l;
	static int secondHealthScores = 0;
	/**
	 * The default ping timeout is 2000; the constructor restores both this default and the ping
	 * interval default.
	 */
	protected static int pingTimeout = 2000;
	protected static int pingInterval = 600000; //10 min
	
	protected static ServiceToServiceFilterOutputStream gmeOutputStream = null;
	
    /**
     * Null until the first constructor call; each later construction replaces it with a new
     * ReentrantLock, so a thread holding the old lock no longer excludes threads using the new
     * one.
     */
    protected static Lock lock;
	
	private static int debugMode;
	
	static int listenPort = 0;

    protected static DatagramSocket dGramSocket;
    protected static Object dGramSocketLock;
    static int sipServerPollingInterval;
    static long time2Sleep;
    /**
     * Defaults to 5120 and keeps its value across construction because the constructor does not
     * reset it.
     */
    static int dataGramBufferSize = 5120;
    /**
     * Stored only; nothing in this class compares primHealthScores or secondHealthScores against
     * it.
     */
    static int maxHealthScores;
    
	static ProvisioningQueue provisioningQueue;
	
	/**
	 * Set to true by setBMSnotify and to false by resetBMSnotify; it starts false as a static
	 * default, and the constructor leaves it alone.
	 */
	static boolean bmsNotify;
    
	/**
	 * Resets the shared static fields on every construction, so creating a second instance also
	 * wipes the server names, ports, health scores and stop flag for all users. debugMode, the
	 * socket, its lock object, the polling interval, buffer size, maximum score, provisioning
	 * queue and notify flag keep their current values.
	 */
	public BBSIPLayerSharedData()
	{
		service = null;
		layerStopping = false;
		gmeOutputStream = null;
		
		listenPort = 0;	
		pingTimeout = 2000;
		// 10 * 60 * 1000 = 600000, the same value as the field's initial default.
		pingInterval = 10 * 60 * 1000; 
		primSipSrvActiveState = false;
		secondSipSrvActiveState = false;
		primarySipServerName = null;
		primarySipServerPort = 0;
		secondarySipServerName = null;
		secondSipServerPort = 0;
	
		lock = new ReentrantLock();  
		time2Sleep = 20 * 1000; //sleep for 20 sec 
		secondHealthScores = 0;
		primHealthScores = 0;
		lastPingtimeSecond = 0l;
		primarySipServerGmePort = 0;
	}

	
	public static void IncrementPrimHealthScores()
	{
		primHealthScores++;
	}
	public static int getPrimHealthScores()
	{
		return primHealthScores;
	}
	
	public static void resetPrimHealthScores()
	{
		primHealthScores = 0;
	}
	
	/**
	 * Returns true only while the score is exactly zero; a single increment, for example, makes it
	 * false until the score is reset.
	 */
	public static  boolean IsPrimInGoodHealth()
	{
		if(primHealthScores == 0)
			return true;
		return false;
	}
	
	public static void setPrimSIPSrvActiveState(boolean primSipSrvActiveState)
	{
		BBSIPLayerSharedData.primSipSrvActiveState = primSipSrvActiveState;
	}
	
	public static boolean getPrimSIPSrvActiveState()
	{
		return primSipSrvActiveState;
	}

	
	public static void setLastPingtimePrim(long lastPingtimePrim)
	{
		BBSIPLayerSharedData.lastPingtimePrim = lastPingtimePrim;
	}

	
	public static long getLastPingtimePrim()
	{
		return lastPingtimePrim;
	}

	
	
	public static void IncrementSecondHealthScores()
	{
		secondHealthScores++;
	}
	
	public static int getSecondHealthScores()
	{
		return secondHealthScores;
	}
	
	public static void resetSecondHealthScores()
	{
		secondHealthScores = 0;
	}
	
	/**
	 * Uses the same rule as the primary check: the server counts as healthy only at a score of
	 * zero.
	 */
	public static  boolean IsSecondInGoodHealth()
	{
		if(secondHealthScores == 0)
			return true;
		return false;
	}

	
	public static void setSecondSIPSrvActiveState(boolean secondSipSrvActiveState)
	{
		BBSIPLayerSharedData.secondSipSrvActiveState = secondSipSrvActiveState;
	}

	
	public static boolean getSecondSIPSrvActiveState()
	{
		return secondSipSrvActiveState;
	}

	
	public static void setLastPingtimeSecond(long lastPingtimeSecond)
	{
		BBSIPLayerSharedData.lastPingtimeSecond = lastPingtimeSecond;
	}
	
	public static long getLastPingtimeSecond()
	{
		return lastPingtimeSecond;
	}
	
	public static void setListenPort(int listenPort)
	{
		BBSIPLayerSharedData.listenPort = listenPort;
	}
	
	public static int getListenPort()
	{
		return listenPort;
	}
	
	public static Service getService()
	{
		return service;
	}

	public static void setService(Service service)
	{
		BBSIPLayerSharedData.service = service;
	}
	
	public static void setPingTimeout(int pingTimeout)
	{
		BBSIPLayerSharedData.pingTimeout = pingTimeout;
	}
	
	public static int getPingTimeout()
	{
		return pingTimeout;
	}
	
	public static void setPingInterval(int pingInterval)
	{
		BBSIPLayerSharedData.pingInterval = pingInterval;
	}
	
	public static int getPingInterval()
	{
		return pingInterval;
	}


	public static void setLayerStopping(boolean layerStopping)
	{
		BBSIPLayerSharedData.layerStopping = layerStopping;
	}


	public static boolean isLayerStopping()
	{
		return layerStopping;
	}


	public static ServiceToServiceFilterOutputStream getGMEOutputStream()
	{
		return gmeOutputStream;
	}


	public static void setGMEOutputStream(ServiceToServiceFilterOutputStream gmeOutputStream)
	{
		BBSIPLayerSharedData.gmeOutputStream = gmeOutputStream;
	}

	public static void setDebugMode(int debugMode)
	{
		BBSIPLayerSharedData.debugMode = debugMode;
	}


	public static int getDebugMode()
	{
		return debugMode;
	}


	public static void setDataGramBufferSize(int dataGramBufferSize)
	{
		BBSIPLayerSharedData.dataGramBufferSize = dataGramBufferSize;
	}


	public static int getDataGramBufferSize()
	{
		return dataGramBufferSize;
	}
	
	/**
	 * Returns sipServerPollingInterval; the int overload of setSIPServerPollingInternal is its
	 * setter.
	 */
	public static int getSIPServerPollingInternal()
	{
		return sipServerPollingInterval;
	}

	
	public static void setSIPServerPollingInternal(int sipServerPollingInterval)
	{
		BBSIPLayerSharedData.sipServerPollingInterval = sipServerPollingInterval;
	}

	
	public static String getPrimarySIPServerName()
	{
		return primarySipServerName;
	}

	
	public static void setPrimarySIPServerName(String primarySipServerName)
	{
		BBSIPLayerSharedData.primarySipServerName = primarySipServerName;
	}

	
	public static String getSecondarySIPServerName()
	{
		return secondarySipServerName;
	}
    
	public static void setSecondarySIPServerName(String secondarySipServerName)
	{
		BBSIPLayerSharedData.secondarySipServerName = secondarySipServerName;
	}
	
	public static void setSIPServerPollingInternal(String secondarySipServerName)
	{
		BBSIPLayerSharedData.secondarySipServerName= secondarySipServerName;
	}

	
	public static int getSecondSIPSServerPort()
	{
		return secondSipServerPort;
	}

	
	public static void setSecondSIPServerPort(int secondSipServerPort)
	{
		BBSIPLayerSharedData.secondSipServerPort = secondSipServerPort;
	}

	
	public static int getPrimSIPSServerPort()
	{
		return primarySipServerPort;
	}

	
	public static void setPrimSIPServerPort(int primarySipServerPort)
	{
		BBSIPLayerSharedData.primarySipServerPort = primarySipServerPort;
	}
	
	/**
	 * Declared apart from the other primary-server fields, but the constructor resets it to 0 like
	 * them.
	 */
	protected static int primarySipServerGmePort = 0;
	public static int getPrimSIPSServerGMEPort()
	{
		return primarySipServerGmePort;
	}
	public static void setPrimSIPServerGMEPort(int primarySipServerGmePort)
	{
		BBSIPLayerSharedData.primarySipServerGmePort = primarySipServerGmePort;
	}

	public static Lock getLock()
	{
		return lock;
	}
	
	public static void setTime2Sleep(long time2Sleep)
	{
		BBSIPLayerSharedData.time2Sleep = time2Sleep;
	}
	public static long getTime2Sleep()
	{
		return time2Sleep;
	}
	
	public static void setDGramSocket(DatagramSocket dGramSocket)
	{
		BBSIPLayerSharedData.dGramSocket = dGramSocket;
	}
	public static DatagramSocket getDGramSocket()
	{
		return dGramSocket;
	}

	public static int getMaxHealthScores()
	{
		return maxHealthScores;
	}
	public static void setMaxHealthScores(int maxHealthScores)
	{
		BBSIPLayerSharedData.maxHealthScores = maxHealthScores;
	}
		  
	
	public static ProvisioningQueue getProvqueue()
	{
		return provisioningQueue;
	}

	public static void setProvqueue(ProvisioningQueue provisioningQueue)
	{
		BBSIPLayerSharedData.provisioningQueue = provisioningQueue;
	}
	public static boolean getBMSNotify()
	{
		return bmsNotify;
	}
	/**
	 * Takes no argument and always sets the flag to true.
	 */
	public static void setBMSnotify()
	{
		bmsNotify= true;
	}
    public static void resetBMSnotify()
    {
    	bmsNotify= false;
    }
	public static void setDGramSocketLock(Object dgramSocketLock)
	{
		BBSIPLayerSharedData.dGramSocketLock = dgramSocketLock;
	}
	public static Object getDGramSocketLock()
	{
		return dGramSocketLock;
	}
}
