package net.rim.protocol.iplayer.thread;

import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.PushConnection;
import net.rim.protocol.iplayer.exception.ResponseException;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection2.ConnectionNotifier;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.control.DisconnectOrderPacket;
import net.rim.protocol.iplayer.queue.ReceivingQueueManager;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.jobpool.JobPool;
import net.rim.shared.service.log.LogService;

/**
 * The ClientPacketListener is a thread that reads the incoming packets
 * from the service input stream.
 */
public class ClientPacketListener extends Thread {

	/** The service input stream */
	private ServiceToServiceFilterInputStream _inputStream;

	/** The ThreadGroup of the ClientPacketListener */
	private ThreadGroup _tg;

	/** The packet queue */
	private ReceivingQueueManager _packetQueue;

	/**
	 * Constructs the client packet listener.
	 * 
	 * @param tg
	 *            The thread group of the thread
	 * @param name
	 *            The name of the thread
	 * @throws ResponseException
	 *             If the input stream cannot be opened
	 */
	public ClientPacketListener(ThreadGroup tg, String name) throws ResponseException {
		super(tg, name);

		// Read outside the try so the fallback below can use it.
		int poolSize = JobPool.getDefault().getPoolSize();
		try {
			RimPublicProperties rpp = RimPublicProperties.getInstance();
			boolean defaulthandler = rpp.getBooleanProperty("application.handler.defaulthandler.channel", true);
			// Queue limit is 2000 with the default handler channel (on unless configured off),
			// else twice the pool size. A configured value is accepted but never below twice the
			// pool size. E.g. pool 1500 gives 3000, pool 500 gives 2000.
			int size = poolSize*2;
			if(defaulthandler) {
				size = 2000;
			}
			
			int requestQueueSize = rpp.getIntProperty("IPPP.Request.queuesize", size);
			if (requestQueueSize < poolSize*2)
				requestQueueSize = poolSize*2;
			// The same limit caps both the receive queue and the job pool queue.
			IPLayerRegistry.setRecvQueueLimit(requestQueueSize);
			JobPool.getDefault().setQueueLength(requestQueueSize);
		} catch (Throwable ignore) {
			// On any failure both fall back to twice the pool size.
			long queueSize = poolSize*2;
			IPLayerRegistry.setRecvQueueLimit(queueSize);
			JobPool.getDefault().setQueueLength((int)queueSize);
		}
		
		try {
			_tg = tg;		
			_inputStream = ServiceToServiceFilterInputStream.create(IPLayerRegistry.getProtocol(), "GME", 1);
			initialize();
		} catch (Throwable e) {
			throw new ResponseException(e.toString());
		}
	}

	/**
	 * Initializes the client listener
	 */
	private void initialize() {
		_packetQueue = IPLayerRegistry.getQueue();
	}


	/**
	 * Logs the packet that has been received
	 * @param lp		the received packet
	 */
	private void logReceivedPacket(IPLayerPacket lp) {		
		PaneLogAttribute logAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
		logAttr.appendPair(ResourceKeys.eventKey, ResourceKeys.receivingKey);
		lp.appendLogAttributes(logAttr);
		
		LogHelper.log(LogService.LEVEL_DEBUG, logAttr);		
	}

	/**
	 * Logs a packet that cannot be processed due to the queue size limit is reached
	 * @param lp		the packet being discarded
	 */
	private void logQueueLimitReached(IPLayerPacket lp) {
		PaneLogAttribute logAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
		logAttr.appendPair(ResourceKeys.eventKey, ResourceKeys.refusedKey);
		lp.appendLogAttributes(logAttr);
		
		LogHelper.log(LogService.LEVEL_DEBUG, logAttr);

	}
	/**
	 * Starts the client listener.
	 */
	public void run() {
		LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, getName(), ResourceKeys.startedKey);
		boolean isBES = MDSMode.isBES();
		// In BES mode the health state is 1 while this loop runs and is set back to 0 when it
		// ends.
		if (isBES) HealthMonitor.getInstance().connect("IPPP_LISTEN_FOR_CLIENT_PKTS_RUNNING", 0, 1);  
		IPLayerPacket lp;
		StringBuilder sb = new StringBuilder();
		while (IPLayerRegistry.isLayerStopping() == false) {
			try {
				lp = (IPLayerPacket) _inputStream.readPacket();
				logReceivedPacket(lp);
				
				// Only tag 1 packets are refused at the limit; other tags are still handled when
				// the queue is full.
				if (lp.getTag() == 1 && _packetQueue.size() >= IPLayerRegistry.getRecvQueueLimit()) {
					// the receive queue limit is reached: refuse the packet
					logQueueLimitReached(lp);
					LogHelper.log(LogService.LEVEL_INFO, "IPPP: " + LogHelper.getResource("RECV_QUEUE_LIMIT_REACHED") + _packetQueue.size());
					// notify the device of the error
					try {
						// The device is told with code 127; a failed notice is only logged, and
						// the packet is dropped either way.
						ConnectionNotifier cn = new ConnectionNotifier(lp.getDeviceIdentificationString(), lp.getConnectionId(), lp.getLowerLayerId());
						cn.sendPacket(127, LogHelper.getResource("RECV_QUEUE_LIMIT_REACHED"), 0);
					} catch (Throwable t) {
						LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
					}
					
					
				} else {
					int connectionId = lp.getConnectionId();
					String deviceKey = lp.getDeviceIdentificationString();								
					if (connectionId > 0) {
						// Queue key is "<device>:<connectionId>"; the builder is reused and
						// cleared before each packet.
						sb.setLength(0);
						sb.append(lp.getDeviceIdentificationString()).append(':').append(connectionId);
						_packetQueue.add(deviceKey, connectionId, sb.toString(), lp.getSequenceNumber(), lp);				
					} else if (lp.getTag() == 4) {
						PushConnection conn = (PushConnection) IPLayerRegistry.getConnection(String.valueOf(connectionId));
						if (conn != null && conn.getSendOnly()) {
							conn.onDeviceResponse(deviceKey, ((DisconnectOrderPacket) lp).getPushStatus());
						}					
					} 
				}			
				lp = null;
				
			} catch (InterruptedIOException ie) {
				LogHelper.log(LogService.LEVEL_DEBUG, "ListenForClientsPackets caught InterruptedIOException");
				// Only the interrupt flag is set; the loop condition checks layer shutdown alone.
				interrupt();
			} catch (Throwable e) {
				// Any other throw is logged and the next packet is read.
				LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);				
			}
		}
		LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, getName(), ResourceKeys.stoppedKey);
		if (isBES) HealthMonitor.getInstance().connect("IPPP_LISTEN_FOR_CLIENT_PKTS_RUNNING", 0, 0);
	}
}
