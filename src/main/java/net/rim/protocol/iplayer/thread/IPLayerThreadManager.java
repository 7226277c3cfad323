package net.rim.protocol.iplayer.thread;

import java.util.ArrayList;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.exception.ResponseException;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.queue.ReceivingQueueManager;
import net.rim.protocol.iplayer.queue.SendingQueueManager;
import net.rim.utility.jobpool.JobPool;
import net.rim.shared.service.log.LogService;

/**
 * The thread manager manages all of the threads that run the IP Layer. It
 * initializes them and starts them.
 */
public class IPLayerThreadManager extends Thread {
	/** The packet queue */
	private ReceivingQueueManager packetQueue;
	private SendingQueueManager queueManager;

	private ClientPacketListener clientListener;
	private ServerPacketListener serverListener;
	private PacketSender packetSender;
	private ArrayList pollingMonitors;
	private ConnectionMonitorThread	eventMonitor;
	private DatagramStatusThread datagramStatusListener;	
	private QueuesManagerThread queuesManager;


	/**
	 * Constructs the thread Manager and initializes the various threads.
	 * @param tg		the thread group
	 * @param name		the name of the thread manager
	 * @throws ResponseException
	 */
	public IPLayerThreadManager(ThreadGroup tg, String name) throws ResponseException {
		super(tg, name);
		
		// The registry setters run first because the monitors and listeners built below read the
		// sender and both queues back from IPLayerRegistry.
		try {
			packetSender		= new PacketSender();
			IPLayerRegistry.setMonitor(packetSender);
			queueManager		= new SendingQueueManager();			
			// The sending queue is registered as the receive queue and the receiving queue as the
			// queue; other classes fetch them by these getter names.
			IPLayerRegistry.setReceiveQueue(queueManager);
			packetQueue = new ReceivingQueueManager();
			IPLayerRegistry.setQueue(packetQueue);
						
			startMonitors(tg);	
			clientListener		= new ClientPacketListener(tg, "ListenForClientsPackets");
			serverListener		= new ServerPacketListener(tg, "ListenForServersPackets");
			datagramStatusListener = new DatagramStatusThread(tg, "ListenOnDatagramStatus");
			queuesManager = new QueuesManagerThread(tg, "QueuesManager");
		} catch (Throwable e) {
			// Any failure, including an Error, is rethrown carrying only its toString text.
			throw new ResponseException(e.toString());
		}
	}	

	/**
	 * Creates the connection monitors.
	 * @param tg	the thread group of the monitors
	 */
	private void startMonitors(ThreadGroup tg) {
	
		int connectionThreadCount = getPollingThreadCount();
		pollingMonitors = new ArrayList(connectionThreadCount);		
		for (int i = 0; i < connectionThreadCount ; i++) {
			AbstractConnectionThread	connection = new PollingThread(tg, "ConnectionsMonitorPollingImpl-" + i);
			// Monitors are only initialized here; run() starts them.
			connection.initialize();
			pollingMonitors.add(connection);
		}		
		eventMonitor = ConnectionMonitorThread.initInstance(tg, "ConnectionsMonitorEventDrivenImpl");
		eventMonitor.initialize();
	}
	
	/**
	 * number of ConnectionsMonitorPollingImpl:
	 * the configured value, else 1 out of each 100 pool threads (or minimal 1)
	 */
	private int getPollingThreadCount() {
		// -1 marks a value that did not parse; the pool-based fallback applies only then, or when
		// -1 is configured. E.g. pool 250 gives 2, and pool 80 gives 0, which is raised to 1.
		int count = -1;
		String value = RimPublicProperties.getInstance().getProperty("IPPP.inputstreamsreader.threads", "5");		
		if (value != null) {			
			try {
				count = Integer.parseInt(value);				
			}catch(NumberFormatException nfe) {
			}			
		}
		
		if(count == -1)
			count = JobPool.getDefault().getPoolSize()/100;
		
		if(count == 0)
			count++;
		
		return count;
	}
	
	/**
	 * Starts all of the threads
	 */
	public void run() {

		// A throw stops the remaining threads from starting and is only logged.
		try {
			if (pollingMonitors != null) {
				for (int i = 0; i < pollingMonitors.size(); i++) {
					AbstractConnectionThread ct = (AbstractConnectionThread) pollingMonitors.get(i);
					ct.start();
				}
			}	
			eventMonitor.start();
			clientListener.start();
			// The server listener is always constructed but started only when the push feature is
			// on.
			if(Features.hasFeature("push")) {
				serverListener.start();
			}
			datagramStatusListener.start();
			queuesManager.start();
		} catch (Throwable e) {
			LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
		}
	}
}
