package net.rim.ippp.service.gateway.im.yahoo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import net.rim.ippp.im.connection.ImConnectionBase;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.queue.QueueManager;
import net.rim.ippp.threads.LoadTester;
import net.rim.ippp.threads.PacketSender;
import net.rim.protocol.yahoo.YahooProtocol;
import net.rim.shared.StatisticsLogger;

public class YahooSharedData {
	public static String partnerHost = "partner.msg.yahoo.com";
	public static int    protocolVersion = 9;
	public static int    partnerPort = 5050;
    public static int    sendQueueLimit = 100;
    public static int    receiveQueueLimit = 200;
	public static String insiderHost = "insider.msg.yahoo.com";
	public static int    insiderPort = 80;
	public static String simbaHost = "im-relay.example";
	public static int    simbaPort = 5050;
	public static String tcpChannelName = "tcpchannel";
    public static int packetSizeKb = 24;
    /**
     * 24 KB, i.e. 24576 bytes.
     */
    public static int maxPacketBytes = (packetSizeKb * 1024);
    public static int minuteMillis = 60 * 1000;
    /**
     * 35 minutes is 2100000 ms; the HTTP timeout below is 120000 ms.
     */
    public static long deviceTimeoutMillis = 35 * minuteMillis;
    public static long httpTimeoutMillis = 2 * minuteMillis;
    /**
     * 86400000 ms, still within int range when computed.
     */
    public static long oneDayMillis = 24 * 60 * minuteMillis;
    public static int ioWaitMillis = 1000;
    public static boolean debugEnabled = false;
	private static Hashtable connections;
	private static Hashtable httpConnections;
	private static List connectionKeys;
	private static YahooProtocol protocol;
	private static PacketSender listener;
	private static QueueManager dispatcher;
	private static LoadTester resolver;
	private static Properties properties;
    private static HashSet allowedOpcodes;
	private static boolean sessionActive;
	private static boolean verbose;
	private static boolean encrypted;
	private static boolean connecting;
	private static boolean running;
	/**
	 * 600000 ms.
	 */
	public static long keepAliveMillis = 10 * minuteMillis; //10 minutes
	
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
  	public synchronized static Hashtable getHttpConnections()
	{
		if (httpConnections == null)
		{
			httpConnections = new Hashtable();
		}
		return httpConnections;
	}
	 
  /**
   * getConnectionKeys() must have run first; connectionKeys is only created there, and
   * synchronizing on null throws NullPointerException.
   */
  public static void addConnection(String deviceAddress, ImConnectionBase connection)
	{
    	getConnections().put(deviceAddress, connection);
      synchronized (connectionKeys)
      {
        // Re-adding a known address moves it to the end, so each address appears once, in order of
        // latest add; notify wakes one waiting thread.
        if (connectionKeys.contains(deviceAddress))
        {
          ProxyLog.log(4, "YahooSharedData removeKey from the connection keys: " + deviceAddress);
            connectionKeys.remove(deviceAddress);
          }
          connectionKeys.add(deviceAddress);
          connectionKeys.notify();
      }
    	
		StatisticsLogger.logValue("ImDeviceConnections", new Integer(getConnections().size()));
	    ProxyLog.log(4, "Yahoo Connections: " + new Integer(getConnections().size()));
	}

	public static void addHttpConnection(String deviceAddress, ImConnectionBase connection)
	{
        // httpConnections must already exist through getHttpConnections() before this synchronizes
        // on it.
        synchronized(YahooSharedData.httpConnections)
        {
        	getHttpConnections().put(deviceAddress, connection);
        	YahooSharedData.httpConnections.notify();
        }
        ProxyLog.log(4, "Yahoo HTTP Connection: " + deviceAddress);
	}
	
	/**
	 * Wrapped as a synchronized list; iterating it still needs the list's lock.
	 */
	public synchronized static List getConnectionKeys()
    {
      if (connectionKeys == null)
        connectionKeys = Collections.synchronizedList(new ArrayList());
      return connectionKeys;
    }
	
	public static PacketSender getListener() {
		return listener;
	}

	public static YahooProtocol getProtocol() {
		return protocol;
	}
	
	public static Properties getProperties() {
		return properties;
	}
	
	public static QueueManager getDispatcher() {
		return dispatcher;
	}
	
	public static LoadTester getResolver() {
		return resolver;
	}

	public static boolean isRunning() {
		return running;
	}
	
	public static boolean isConnecting() {
		return connecting;
	}
	
	public static boolean isSessionActive() {
		return sessionActive;
	}
	
	public static boolean isEncrypted() {
		return encrypted;
	}
	
	public static synchronized void setListener(PacketSender listener) {
		YahooSharedData.listener = listener;
	}
	
	public static synchronized void setProtocol(YahooProtocol protocol) {
		YahooSharedData.protocol = protocol;
	}
	
	public static void setRunning(boolean running) {
		YahooSharedData.running = running;
	}
	
	public static void setConnecting(boolean connecting) {
		YahooSharedData.connecting = connecting;
	}
	
	public static void setEncrypted(boolean encrypted){
		YahooSharedData.encrypted = encrypted;
	}

	public static void setSessionActive(boolean sessionActive) {
		YahooSharedData.sessionActive = sessionActive;
	}
	
	public static void setProperties(Properties properties) {
		YahooSharedData.properties = properties;
	}
	
	public static void setDispatcher(QueueManager dispatcher) {
		YahooSharedData.dispatcher = dispatcher;
	}
	
	public static void setResolver(LoadTester resolver) {
		YahooSharedData.resolver = resolver;
	}
	
	public static void setVerbose(boolean verbose) {
		YahooSharedData.verbose = verbose;
	}
	
	public static boolean isVerbose() {
		return YahooSharedData.verbose;
	}
	
	/**
	 * While no opcode has been allowed, every opcode passes; the first allowOpcode call switches
	 * to allow-list mode.
	 */
	public static boolean isOpcodeAllowed(int opcode) {
	    if (YahooSharedData.allowedOpcodes == null) {
	        return true;
	    }
	    // The int is boxed to Integer, so a char opcode from callers matches after widening.
	    return YahooSharedData.allowedOpcodes.contains(opcode);
	}
	
	public static void allowOpcode(int opcode) {
	    if (YahooSharedData.allowedOpcodes == null) {
	        YahooSharedData.allowedOpcodes = new HashSet();
	    }
	    YahooSharedData.allowedOpcodes.add(opcode);
	}
}
