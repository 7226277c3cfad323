package net.rim.protocol.iplayer.thread;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.PushConnection;
import net.rim.protocol.iplayer.push.FlowController;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.queue.SendingQueueManager;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.log.LogService;

/**
 * base class for the connection monitor threads.
 * It contains all common functionalities like:
 * - all properties and their default values
 * - static data structure: connections map, sessions map, etc
 *
 */
public abstract class AbstractConnectionThread extends Thread implements Contact {
	/**
	 * Buffer limits in bytes: 32768 max, 2048 min, 8192 default.
	 */
	protected  static int MAX_BUFFER_SIZE;
	protected static int MIN_BUFFER_SIZE;
	protected static int DEFAULT_BUFFER_SIZE;

	/**
	 * Static, so every monitor shares these and the last initialize() to run sets them.
	 */
	protected static int datagramMaxSize;
	protected static int datagramMaxSize1Packet;
	protected static int datagramCppMaxSize;

	protected  SendingQueueManager queue;
	protected  long connectionTimeout;
	protected  long suspendedConnectionTimeout;
	protected  long flowControlTimeout;
	
	protected  long delay;
	protected  long nagleTicks;
	protected  long pendingMessageTimeout;
	protected long handshakeResponseTimeout;
	
	protected  boolean flowControlPushActive = false;

	/**
	 * Shared by all monitors; ConcurrentHashMap rejects null keys and values.
	 */
	protected  static Map sessionsByName; 
	protected  static Map connectionsByTag;
	protected  static byte[] emptyBytes;
	protected Map userMap;
	protected BlockingQueue pendingQueue;
	/**
	 * Read once, when the class loads.
	 */
	protected static  boolean supportCpp = RimPublicProperties.getInstance().getBooleanProperty("IPPP.Datagram.supportCPP",true);
	
	static {
		MAX_BUFFER_SIZE = 32	 * 1024;
		MIN_BUFFER_SIZE = 2 * 1024;
		DEFAULT_BUFFER_SIZE = 8 * 1024;
		datagramMaxSize = MAX_BUFFER_SIZE;
		datagramMaxSize1Packet = DEFAULT_BUFFER_SIZE;
		datagramCppMaxSize = DEFAULT_BUFFER_SIZE;
		sessionsByName = new ConcurrentHashMap();
		connectionsByTag = new ConcurrentHashMap();
		emptyBytes = new byte [0];
	}
	public AbstractConnectionThread(ThreadGroup tg, String name) {
		super(tg, name);
		IPLayerRegistry.registerConnectionsMonitor2(this);
	}	
	/**
	 * each implementation implements this method and decides if it will run in polling mode
	 * or event driven mode
	 * @return the thread mode of the implementation
	 */
	public abstract ThreadMode getThreadMode(); 
	
	/**
	 * get buffer size dependent on the C++ version for BlackBerry client.
	 * @param deviceKey		the key of the device
	 * @param is_1packet	whether the size for a single packet datagram is requested
	 * @return			the buffer size
	 */
	public static int getBufferSize(String deviceKey, boolean is_1packet) {
		// With C++ support, a device with no storage, no DeviceProfile record or null record data
		// gets the C++ default size; the data itself is only checked for null.
		if(supportCpp){
		DeviceStorage ca =
			DeviceStorage.getDeviceStorageFor(deviceKey);
			if (ca == null) {
				return getDefaultBufferSize();
			} else {
				// get C++ version
				DeviceStorageRecord record = ca.get("DeviceProfile");
				if (record == null)
					return getDefaultBufferSize();

				String cppVer = (String) record.getData();
				if (cppVer == null)
					return getDefaultBufferSize();
				
				// A size outside 2048..32768 falls back to 2048 for one-packet datagrams and to
				// 8192 for others, e.g. Maxsize 64 gives 65536, so 8192.
				if (is_1packet) {
					return (datagramMaxSize1Packet <=
							AbstractConnectionThread.MAX_BUFFER_SIZE &&
							datagramMaxSize1Packet >=
							AbstractConnectionThread.MIN_BUFFER_SIZE) ?
									datagramMaxSize1Packet :
										MIN_BUFFER_SIZE;
				} else {
					return (datagramMaxSize <=
							AbstractConnectionThread.MAX_BUFFER_SIZE &&
							datagramMaxSize >=
							AbstractConnectionThread.MIN_BUFFER_SIZE) ?
									datagramMaxSize :
										DEFAULT_BUFFER_SIZE;
				}
			}
		}else{
			// Without C++ support an out-of-range multi-packet size falls back to 32768 instead.
			if (is_1packet) {
				return (datagramMaxSize1Packet <=
						AbstractConnectionThread.MAX_BUFFER_SIZE &&
						datagramMaxSize1Packet >=
						AbstractConnectionThread.MIN_BUFFER_SIZE) ?
								datagramMaxSize1Packet :
									MIN_BUFFER_SIZE;
			} else {
				return (datagramMaxSize <=
						AbstractConnectionThread.MAX_BUFFER_SIZE &&
						datagramMaxSize >=
						AbstractConnectionThread.MIN_BUFFER_SIZE) ?
								datagramMaxSize : MAX_BUFFER_SIZE;
			}
		}
	}
	
	/**	
	 * get default buffer size
	 * @return the default buffer size
	 */
	protected static int getDefaultBufferSize()
	{	
		// An out-of-range C++ size gives 8192.
		if(datagramCppMaxSize<=MAX_BUFFER_SIZE && datagramCppMaxSize>= MIN_BUFFER_SIZE){
			return datagramCppMaxSize;
		}else{
			return DEFAULT_BUFFER_SIZE;	
		}
		
	}


	/**
	 * Initialize the connection monitor.  This will read the configurable values from the
	 * registry.
	 */
	public void initialize() {
		queue = IPLayerRegistry.getReceiveQueue();
		
		try {
			
			String connectionTimeoutValue = IPLayerRegistry.getProperties().getProperty("IPPP.connection.timeout", "2");
			String suspendedConnectionTimeoutValue = IPLayerRegistry.getProperties().getProperty("IPPP.suspended.connection.timeout", "10");
			
			// Timeouts are configured in minutes. The connection timeout then loses the configured
			// seconds, e.g. 2 minutes less 10 seconds is 110000 ms.
			connectionTimeout = 1000L * 60 * Long.parseLong(connectionTimeoutValue);
					
			suspendedConnectionTimeout = 1000L * 60 * Long.parseLong(suspendedConnectionTimeoutValue);
			
			String connectionTimeoutValueSecs = IPLayerRegistry.getProperties().getProperty("IPPP.connection.timeout.subtract.seconds", "10");
					connectionTimeout = connectionTimeout - 1000 * Long.parseLong(connectionTimeoutValueSecs);
			
			String flowControlTimeoutValue = IPLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.timeout", "600000");
			flowControlTimeout = Long.parseLong(flowControlTimeoutValue);
				
			
			// Datagram sizes are configured in KB and stored in bytes, e.g. 8 becomes 8192.
			String datagramMaxsize1PacketValue = IPLayerRegistry.getProperties().getProperty("IPPP.Datagram.Maxsize.1Packet", String.valueOf(8));
			String datagramMaxsizeValue = IPLayerRegistry.getProperties().getProperty("IPPP.Datagram.Maxsize", String.valueOf(32));
			String datagramCppValue = IPLayerRegistry.getProperties().getProperty("IPPP.DatagramCPP.Maxsize", String.valueOf(8));

			datagramMaxSize = Integer.parseInt(datagramMaxsizeValue) * 1024;
			datagramCppMaxSize = Integer.parseInt(datagramCppValue)*1024;
			datagramMaxSize1Packet= Integer.parseInt(datagramMaxsize1PacketValue) * 1024;
		
			String delayValue = IPLayerRegistry.getProperties().getProperty("IPPP.inputstreamsreader.delay", "10");
			delay = Long.parseLong(delayValue); 
			
			/* Flow Control Configuration for Push Connections */
			String pushFlowControlActiveValue = IPLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.push.active", "false");
			// Any value but "true", ignoring case, gives false; this never throws.
			flowControlPushActive = Boolean.valueOf(pushFlowControlActiveValue).booleanValue();
			
			
			/* Parameters of Nagle's algorithm */
			String nagleTicksValue = IPLayerRegistry.getProperties().getProperty("IPPP.nagle.ticks", "200");
			nagleTicks =  Long.parseLong(nagleTicksValue);
			
			String pendingMessageTimeoutValue = IPLayerRegistry.getProperties().getProperty("application.handler.http.PendingMsgTimeout", "8000"); 
			pendingMessageTimeout = Long.parseLong(pendingMessageTimeoutValue);
			
			String handshakeResponseTimeoutValue = IPLayerRegistry.getProperties().getProperty("IPPP.connection.HandshakeResponseTimeout", String.valueOf(500)); 
			handshakeResponseTimeout = Long.parseLong(handshakeResponseTimeoutValue);

		} catch (Throwable e) {
			
			// Any parse failure resets every value below to fixed defaults, overwriting values
			// already parsed; flowControlPushActive is left as it is.
			LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
			datagramCppMaxSize = DEFAULT_BUFFER_SIZE;
			datagramMaxSize1Packet = DEFAULT_BUFFER_SIZE;
			datagramMaxSize = MAX_BUFFER_SIZE;
			flowControlTimeout = 600000;
			connectionTimeout = 2 * 60000;
			suspendedConnectionTimeout = 10 * 60000;
			delay = 10;
			nagleTicks = 100;
			pendingMessageTimeout = 8000;
			handshakeResponseTimeout = 500;
		}
	}
	
	/**
	 * register connection
	 * @param key connection key
	 * @param conn PushConnection object
	 */
	public static void registerConnection(Integer key, PushConnection conn) {
		// Replaces any connection already held under this key.
		connectionsByTag.put(key, conn);
		if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
			LogHelper.log(LogService.LEVEL_ALL, "ConnectionsMonitor._tagToConnection.size() = " + connectionsByTag.size());
		}
	}
	
	/**
	 * unregister connection by key
	 * @param key connection key
	 * @return the removed connection, or null
	 */
	public static PushConnection unregisterConnection(Object key) {
		// Removal matches only a key equal to the Integer used at registration; the size is logged
		// only when something was removed.
		PushConnection conn = (PushConnection) connectionsByTag.remove(key);
		if (conn != null && LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
			LogHelper.log(LogService.LEVEL_ALL, "ConnectionsMonitor._tagToConnection.size() = " + connectionsByTag.size());
		}
		
		return conn;
	}
	
	/**
	 * find session by key
	 * @param key session key
	 * @return the session, or null
	 */
	public static FlowController findSession(String key) {
		// Returns null when no session has this name.
		return (FlowController) sessionsByName.get(key);
	}
	
	public void setUserMap(Map userMap) {
		this.userMap = userMap;
	}
	
	public void setPendingQueue(BlockingQueue pendingQueue) {
		this.pendingQueue = pendingQueue;
	}

}
