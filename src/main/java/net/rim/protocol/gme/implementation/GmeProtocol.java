/*
 * Sets up and runs the GME protocol layer. start() calls initialize(), which builds a
 * MessageActions handler, a message tracker, incoming and outgoing pipe thread sets, an outbound
 * router and the higher-layer output, all in one thread group, and then starts the threads. In
 * relay mode with the bbm feature it also wires an EP2P service to an EP2P output handler and an
 * Ep2pIncomingThread. stop() stops the EP2P service, waits three seconds, sets the static stopped
 * flag and interrupts the whole thread group. On BES, a health-monitor status reflects whether the
 * layer is up.
 */
package net.rim.protocol.gme.implementation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import lombok.SneakyThrows;
import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.gme.implementation.ep2p.EP2PService;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.logging.LogKeys;
import net.rim.protocol.gme.implementation.message.ProtocolConstants2;
import net.rim.protocol.gme.implementation.tracker.MessageTracker;
import net.rim.service.ServiceLevel;
import net.rim.service.ServicePipes;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.jobpool.ThreadGroupUtil;

public class GmeProtocol extends ProtocolLayer implements ProtocolConstants2 {

	protected int ackWindow = 1;

	/**
	 * On BES uid is empty; otherwise it comes from the GME.UID property.
	 */
	protected byte[] uid;
	protected byte[] guid;

	protected boolean running = false;
	protected PipeHandlerSet outgoingLayer;
	protected OutboundRouter outboundRouter;
	protected MessageActions connection;
	protected IncomingMessageThreadSet pipeLayer;
	protected Ep2pIncomingThread bbmIncoming;
	protected OutputToHigherLayers dispatcher;
	protected OutputToEp2p ep2pHandler;
	protected EP2PService ep2pService;
	
	protected ThreadGroup threadGroup;

	@Override
	public Vector getInputNames() {
		Vector tags = new Vector();
		tags.addElement("DatagramStatus");
		return tags;
	}
	
	@Override
	public Vector getOutputNames() {
		Vector tags = new Vector();
		tags.addElement("DatagramStatus");
		return tags;
	}
	
	/**
	 * Initialize the GME protocol layer. Creates the worker threads that will
	 * be started in start().
	 * @see #start()
	 */
	public void initialize() {
		// Every worker is created in this group so that stop() can interrupt them all together.
		threadGroup = new LoggingThreadGroup ("GME thread Group");

		if (MDSMode.isBES()) {
			uid = new byte[0];
		} else {
			uid = getProperties().getProperty("GME.UID").getBytes();
		}
		
		String guidStr = getProperties().getProperty("GME.GUID");
		// An empty GUID or one containing a dot counts as absent, and the actions handler is then
		// built without it.
		if (guidStr != null && guidStr.length() > 0 && guidStr.indexOf('.') == -1) {
			guid = guidStr.getBytes();
		} else {
			guid = null;
		}
		
		LogKeys.defaultCategory = new String(uid);
		LogKeys.categoryName   = getServiceId();
		// A failure while reading the logging or load-test flag is swallowed, so the setter is
		// skipped but initialization goes on.
		try {
			MessageActions.setDebugEnabled(Boolean.valueOf(getProperties().getProperty(
			                                               getServiceId() + ".logging", "false")));
		} catch (Throwable t) {}
		
		try {
			MessageActions.setLoadTestEnabled(Boolean.valueOf(getProperties().getProperty(
			                                  getServiceId() + ".loadtest", "false")));
		} catch (Throwable t) {}

		try {
			// create the actions handler
			MessageActions actions;
			if (guid != null) {
				actions = new MessageActions(threadGroup, uid, guid, getProperties());
			} else {
				actions = new MessageActions(threadGroup, uid, getProperties());
			}

			Properties gatewayProps = IPProxyServiceApplication.getSgc().getProperties();
			// A non-numeric value throws NumberFormatException, which the catch below turns into a
			// failed initialization.
			int timeout = Integer.parseInt(gatewayProps.getProperty("GME.TIMEOUTFORHANDLEDMESSAGE", "1800000"));
			int delay = Integer.parseInt(gatewayProps.getProperty("GME.DELAYBETWEENCHECKSFORTIMEOUT", "18000"));

			MessageTracker tracker = new MessageTracker(threadGroup, actions, timeout, delay);

			// One ServicePipes per upstream pipe name; the same table feeds both the incoming
			// thread set and the higher-layer output.
			Hashtable higherLayerPipes = new Hashtable();

			Enumeration pipeEnumerator = getUpstreamPipes().keys();

			while (pipeEnumerator.hasMoreElements()) {
				String key = (String)pipeEnumerator.nextElement();
				higherLayerPipes.put(key, new ServicePipes(this, key));
			}

			pipeLayer = new IncomingMessageThreadSet(threadGroup, actions, higherLayerPipes);

			// This condition must match the ones in the EP2P wiring below and in start(), since
			// both use bbmIncoming.
			if (MDSMode.isRELAY() && Features.hasFeature("bbm")) {
				bbmIncoming = new Ep2pIncomingThread(threadGroup, actions);
			}

			Hashtable lowerLayerPipes = new Hashtable();

			pipeEnumerator = getDownstreamPipes().keys();

			while (pipeEnumerator.hasMoreElements()) {
				String key = (String)pipeEnumerator.nextElement();
				lowerLayerPipes.put(key, new ServicePipes(this, key));
			}

			outgoingLayer = new PipeHandlerSet(threadGroup, actions, lowerLayerPipes);

			// create an outboundrouter to decide which
			// lower layer pipe to use for a message
			outboundRouter = new OutboundRouter(lowerLayerPipes);

			dispatcher = new OutputToHigherLayers(higherLayerPipes, getProperties());

			// Called only after the output, router and tracker exist, so the handler gets fully
			// built layers.
			actions.initLayers(dispatcher, outboundRouter, tracker);

			if (MDSMode.isRELAY() && Features.hasFeature("bbm")) {
				ep2pHandler = new OutputToEp2p(getProperties());
				actions.setEp2pOutput(ep2pHandler);

	            ep2pService = new EP2PService();
	            ep2pService.attachPipe(ep2pHandler.getGmeToEp2pPipe());
	            ep2pService.attachStatusPipe(ep2pHandler.getDatagramStatusPipe());
	            // The EP2P service gets the GME-to-EP2P pipe, the status pipe and the incoming
	            // thread's pipe, which joins both directions to one service.
	            ep2pService.attachPipe(bbmIncoming.getPipe());

			} 

			GmeLogger.logInfo(LogKeys.EVENT_KEY, LogKeys.INITIALIZATION_KEY);
		
		} catch (Throwable e) {

			// On failure, the health status is set down on BES, the exception is logged, and
			// pipeLayer is set to null, which start() reads as the signal not to start any
			// threads.
			if (MDSMode.isBES()) {
				HealthMonitor.getInstance().connect("GME_LAYER_INIT_COMPLETE", 0, 0);
			}

			GmeLogger.logException("GmeProtocol", "initialize", e);
			pipeLayer = null;
		}
	}

	/**
	 * Pause the GME protocol layer. This method is called when the GME protocol
	 * layer is temporarily halted, but will not be removed and restarted.
	 */
	@Override
	public void pause() {
		GmeLogger.logInfo(LogKeys.EVENT_KEY, LogKeys.PAUSED_KEY);
	}
	
	/**
	 * Resume the GME protocol layer.
	 * This method is only called when the GME protocol layer is paused.
	 */
	@Override
	public void resume() {
		GmeLogger.logInfo(LogKeys.EVENT_KEY, LogKeys.RESUMED_KEY);
	}

	/**
	 * Start the GME protocol layer. Creates all the necessary threads to
	 * process messages.
	 */
	@Override
	public void start() {
		// Cleared first because worker loops such as QueuesManager.run exit while isStopped() is
		// true.
		stopped = false;
		initialize();
		if (pipeLayer == null) {
			return;
		}
		pipeLayer.start();
		// Same relay-and-bbm condition as in initialize(), so ep2pService and bbmIncoming exist
		// whenever they are started here.
		if (MDSMode.isRELAY() && Features.hasFeature("bbm")) {
			ep2pService.start();
			bbmIncoming.start(); 
		}
		
		outgoingLayer.start();
		GmeLogger.logInfo(LogKeys.EVENT_KEY, LogKeys.STARTED_KEY);
		
		if (MDSMode.isBES()) {
			// Status 1 marks the layer up; a failed initialize() or stop() sets it back to 0.
			HealthMonitor.getInstance().connect("GME_LAYER_INIT_COMPLETE", 0, 1);
		}
	}

	/**
	 * Static, so a single flag is shared by all instances and read by QueuesManager through
	 * isStopped().
	 */
	private static boolean stopped;
	
	/**
	 * @return whether the protocol is stopped
	 *
	 */
	public static boolean isStopped() {
		return stopped;
	}

	/**
	 * Stop the GME protocol layer. Halts any currently running worker threads.
	 */
	@Override
	@SneakyThrows
	public void stop() {
		if (ep2pService != null) {
			ep2pService.stop();
		}
		// The three-second pause comes after the EP2P service stops. If the sleep is interrupted,
		// @SneakyThrows rethrows InterruptedException undeclared, and the flag, interrupts and log
		// below are skipped.
		Thread.sleep(3000L);
		stopped = true;
		// Interrupts every thread in the group, which ends the loops that check isInterrupted().
		ThreadGroupUtil.interruptAll(threadGroup);
		GmeLogger.logInfo(LogKeys.EVENT_KEY, LogKeys.STOPPED_KEY);
		
		if (MDSMode.isBES()) {
			HealthMonitor.getInstance().connect("GME_LAYER_INIT_COMPLETE", 0, 0);
		}
	}

	/*
	 * Return the service level of the protocol
	 * @return the service level of the protocol
	 */
	@Override
	public int getPriority() {
		return ServiceLevel.LEVEL4.getValue();
	}

}
