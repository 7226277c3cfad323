/*
 * Holds process-wide static state for the Yahoo IM gateway: network and protocol defaults (hosts,
 * ports, packet size, timeouts), lazily created tables of device connections keyed by device
 * address, a key list ordered by latest add, shared worker references, flags, and an opcode
 * allow-list. addConnection and addHttpConnection store a connection and then notify one thread
 * waiting on the key list or on the HTTP table. Worker references and flags are plain static
 * fields set and read through accessors. The opcode filter lets everything pass until allowOpcode
 * is first called.
 */
package net.rim.ippp.service.gateway.im.yahoo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import net.rim.protocol.im.connection.DeviceInitiatedConnection;
import net.rim.protocol.yahoo.YahooProtocol;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.queue.SendingQueueManager;
import net.rim.protocol.yahoo.thread.DatagramPacketSender;
import net.rim.protocol.yahoo.thread.LoadTestingThread;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.log.LogService;

public class YahooSharedData {
	public static String partnerHost = "partner.msg.yahoo.com";
	public static int    YAHOO_PROTOCOL_VERSION = 9;
	public static int    partnerPort = 5050;
    public static int    loopHTTPAttempts = 100;
    public static int    loopHTTPTimeout = 200;
	public static String YAHOO_HTTP_HOST = "insider.msg.yahoo.com";
	public static int    YAHOO_HTTP_PORT = 80;
	public static String loadHost = "im-relay.example";
	public static int    loadPort = 5050;
	public static String YAHOO_CONNECTION_TYPE = "tcpchannel";
    /**
     * PACKET_SIZE is computed once at class initialization, so assigning packetSizeKb later does
     * not change it.
     */
    public static int packetSizeKb = 24;
    /**
     * 24 KB, i.e. 24576 bytes.
     */
    public static int PACKET_SIZE = (packetSizeKb * 1024);
    /**
     * CONNECTION_TIMEOUT, httpTimeoutMillis, DEFAULT_FLOWCONTROL_TIMEOUT and pingInterval are all
     * fixed from this value at class initialization; changing minuteMillis afterwards leaves them
     * unchanged.
     */
    public static int minuteMillis = 60 * 1000;
    /**
     * 35 minutes is 2100000 ms; the HTTP timeout below is 120000 ms.
     */
    public static long CONNECTION_TIMEOUT = 35 * minuteMillis;
    public static long httpTimeoutMillis = 2 * minuteMillis;
    /**
     * 86400000 ms, still within int range when computed.
     */
    public static long DEFAULT_FLOWCONTROL_TIMEOUT = 24 * 60 * minuteMillis;
    public static int ACTIVE_REQUESTS = 1000;
    public static boolean pingEnable = false;
	/**
	 * Maps device address to DeviceInitiatedConnection; Hashtable rejects null keys and values
	 * with a NullPointerException.
	 */
	private static Hashtable connections;
	private static Hashtable httpConnections;
	/**
	 * Besides keeping addresses in order of latest add, this list's monitor is what addConnection
	 * notifies on.
	 */
	private static List connectionKeys;
	private static YahooProtocol protocol;
	private static DatagramPacketSender datagramPacketSender;
	private static SendingQueueManager sendingQueueManager;
	private static LoadTestingThread loadTester;
	private static Properties properties;
    /**
     * Null means no filtering; once created it is only added to.
     */
    private static HashSet allowedOpcodes;
	private static boolean loggingOn;
	private static boolean packetLogging;
	private static boolean loadTesting;
	private static boolean connecting;
	private static boolean layerStopping;
	/**
	 * 600000 ms.
	 */
	public static long pingInterval = 10 * minuteMillis; //10 minutes
	
	/**
	 * Created on first use; synchronized so concurrent first calls share one table.
	 */
	public synchronized static Hashtable getConnections()
	{
		if (connections == null)
		{
			connections = new Hashtable();
		}
		return connections;
	}
  	/**
  	 * Lazily created under the class lock, like getConnections, so concurrent first calls get the
  	 * same table.
  	 */
  	public synchronized static Hashtable getHttpConnections()
	{
		if (httpConnections == null)
		{
			httpConnections = new Hashtable();
		}
		return httpConnections;
	}
	 
  /**
   * connectionKeys is created through getConnectionKeys() before it is locked, so the list
   * exists even on the first add.
   */
  public static void addConnection(String deviceAddress, DeviceInitiatedConnection connection)
	{
    	// The put happens before the key list is touched, so a thread woken by the notify below
    	// already finds the connection in the table; a second connection for the same address
    	// replaces the first.
    	getConnections().put(deviceAddress, connection);
      synchronized (getConnectionKeys())
      {
        // Re-adding a known address moves it to the end, so each address appears once, in order of
        // latest add; notify wakes one waiting thread.
        if (connectionKeys.contains(deviceAddress))
        {
          YahooLogger.log(LogService.LEVEL_DEBUG, "YahooSharedData removeKey from the connection keys: " + deviceAddress);
            connectionKeys.remove(deviceAddress);
          }
          connectionKeys.add(deviceAddress);
          connectionKeys.notify();
      }
    	
		// The size counts distinct addresses, so adding A, B, then A again logs 1, 2, 2.
		StatisticsLogger.logValue("ImDeviceConnections", new Integer(getConnections().size()));
	    YahooLogger.log(LogService.LEVEL_DEBUG, "Yahoo Connections: " + new Integer(getConnections().size()));
	}

	public static void addHttpConnection(String deviceAddress, DeviceInitiatedConnection connection)
	{
        // httpConnections is created through getHttpConnections() before this synchronizes
        // on it.
        synchronized(getHttpConnections())
        {
        	// Replaces any earlier HTTP connection for the same address; HTTP connections have no
        	// ordered key list.
        	getHttpConnections().put(deviceAddress, connection);
        	// notify must be called while holding the table's monitor, which the enclosing block
        	// does; calling it outside would throw IllegalMonitorStateException.
        	YahooSharedData.httpConnections.notify();
        }
        YahooLogger.log(LogService.LEVEL_DEBUG, "Yahoo HTTP Connection: " + deviceAddress);
	}
	
	/**
	 * Wrapped as a synchronized list; iterating it still needs the list's lock.
	 */
	public synchronized static List getConnectionKeys()
    {
      // Runs under the class lock, so the first callers all receive one shared list.
      if (connectionKeys == null)
        connectionKeys = Collections.synchronizedList(new ArrayList());
      return connectionKeys;
    }
	
	/**
	 * Returns null until setDatagramPacketSender has been called; the other object getters below
	 * behave the same way before their setters run.
	 */
	public static DatagramPacketSender getDatagramPacketSender() {
		return datagramPacketSender;
	}

	public static YahooProtocol getYahooProtocol() {
		return protocol;
	}
	
	public static Properties getProperties() {
		return properties;
	}
	
	public static SendingQueueManager getSendingQueueManager() {
		return sendingQueueManager;
	}
	
	public static LoadTestingThread getLoadTester() {
		return loadTester;
	}

	/**
	 * Like the other flags, false until its setter is called.
	 */
	public static boolean isLayerStopping() {
		return layerStopping;
	}
	
	public static boolean isConnecting() {
		return connecting;
	}
	
	public static boolean isLoggingOn() {
		return loggingOn;
	}
	
	public static boolean isLoadTesting() {
		return loadTesting;
	}
	
	/**
	 * Locks the class monitor, the same lock the lazy table and key-list getters take.
	 */
	public static synchronized void setDatagramPacketSender(DatagramPacketSender datagramPacketSender) {
		YahooSharedData.datagramPacketSender = datagramPacketSender;
	}
	
	public static synchronized void setYahooProtocol(YahooProtocol protocol) {
		YahooSharedData.protocol = protocol;
	}
	
	public static void setLayerStopping(boolean layerStopping) {
		YahooSharedData.layerStopping = layerStopping;
	}
	
	public static void setConnecting(boolean connecting) {
		YahooSharedData.connecting = connecting;
	}
	
	public static void setLoadTesting(boolean loadTesting){
		YahooSharedData.loadTesting = loadTesting;
	}

	public static void setLoggingOn(boolean loggingOn) {
		YahooSharedData.loggingOn = loggingOn;
	}
	
	public static void setProperties(Properties properties) {
		YahooSharedData.properties = properties;
	}
	
	public static void setSendingQueueManager(SendingQueueManager sendingQueueManager) {
		YahooSharedData.sendingQueueManager = sendingQueueManager;
	}
	
	public static void setLoadTester(LoadTestingThread loadTester) {
		YahooSharedData.loadTester = loadTester;
	}
	
	public static void setPacketLogging(boolean packetLogging) {
		YahooSharedData.packetLogging = packetLogging;
	}
	
	public static boolean isPacketLogging() {
		return YahooSharedData.packetLogging;
	}
	
	/**
	 * While no opcode has been allowed, every opcode passes; the first allowOpcode call switches
	 * to allow-list mode.
	 */
	public static boolean IsPassOpcode(int opcode) {
	    // No allowOpcode call yet, so filtering is off.
	    if (YahooSharedData.allowedOpcodes == null) {
	        return true;
	    }
	    // The int is boxed to Integer, so a char opcode from callers matches after widening.
	    return YahooSharedData.allowedOpcodes.contains(opcode);
	}
	
	public static void allowOpcode(int opcode) {
	    // The first call creates the set, which from then on makes IsPassOpcode reject every
	    // opcode not added.
	    if (YahooSharedData.allowedOpcodes == null) {
	        YahooSharedData.allowedOpcodes = new HashSet();
	    }
	    // A repeated opcode is absorbed by the set, and nothing in this class removes one or
	    // resets the set to null, so filtering, once started, stays on.
	    YahooSharedData.allowedOpcodes.add(opcode);
	}
}
