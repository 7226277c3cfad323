/*
 * Bridges upstream service pipes to a file directory by running one sender thread per upstream
 * pipe name and a single receiver thread. start clears the registry's stopping flag and calls
 * initialize, which builds one ServicePipes per pipe name and publishes the map through
 * LayerRegistry before any thread is created. SenderThread.configure and the ReceiverThread
 * constructor both read that map, so the pipes must be registered first. All threads share one
 * LoggingThreadGroup, which pause, resume and stop act on as a whole.
 */
package net.rim.protocol.fslayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.fslayer.logging.FsLayerLog;
import net.rim.protocol.fslayer.logging.LogConstants;
import net.rim.protocol.fslayer.thread.ReceiverThread;
import net.rim.protocol.fslayer.thread.SenderThread;
import net.rim.service.ServiceLevel;
import net.rim.service.ServicePipes;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.jobpool.ThreadGroupUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class handles the File System channel implementation 
 */
public class FsLayer extends ProtocolLayer {
	private ThreadGroup threadGroup;
	private ReceiverThread receiverThread;
	private PaneLogAttribute statusLog = new PaneLogAttribute();

	public FsLayer() {
		// The threads look up configuration through LayerRegistry.getService(), so the layer
		// registers itself as soon as it is built.
		LayerRegistry.setService(this);
	}
		
	public ThreadGroup getThreadGroup() {
		return threadGroup;
	}
	
	/**
	 * Performs initialization of service pipes and tasks that the layer will need to perform 
	 */
	public void initialize() {
		String name;
		ServicePipes pipes;
		
		LogConstants.logPrefix = getServiceId().toString();
		
		Enumeration upstreamEnum = getUpstreamPipes().keys();
		
		setThreadGroup(new LoggingThreadGroup(getServiceId().toString()));
		
		try{
			// Reads the property "<serviceId>.logging", defaulting to "false"; any throwable here
			// is caught and the flag is left as it was.
			LayerRegistry.setLoggingEnabled((Boolean.valueOf(getProperties().getProperty(getServiceId() + ".logging", "false")))); 
		}catch(Throwable t){
			
		}
			
		// set pipes
		Hashtable map = new Hashtable();
		
		while ( upstreamEnum.hasMoreElements() ) {
			name = (String) upstreamEnum.nextElement();
			
			pipes = new ServicePipes(this, name);
			
			map.put(name, pipes);
		}
		
		LayerRegistry.setPipes(map);
		
		// The first enumeration has been used up by the loop above, so a fresh one is needed to
		// walk the same pipe names again.
		upstreamEnum = getUpstreamPipes().keys();
		
		//set threads
		Hashtable senderThreads = new Hashtable();
		SenderThread senderThread;
		while ( upstreamEnum.hasMoreElements() ) {
			name = (String) upstreamEnum.nextElement();
						
			// Each sender is named after its pipe, e.g. pipe "x" gives "FsLayerSenderThread:x",
			// and joins the shared group so group-wide calls reach it.
			senderThread = new SenderThread(getThreadGroup(), "FsLayerSenderThread:" + name);
			senderThread.configure(name);
			
			senderThreads.put(name, senderThread);
		}
		
		LayerRegistry.setSenderThreads(senderThreads);
		
		// The ReceiverThread constructor reads LayerRegistry's service and pipes and takes the
		// first pipe from that map as its output, so this must follow setPipes.
		receiverThread = new ReceiverThread(getThreadGroup(), "FsLayerReceiverThread");
		statusLog.appendPair(LogConstants.EVENT_KEY, LogConstants.INITIALIZATION_KEY);
		FsLayerLog.logAttribute(statusLog);
		statusLog.reset();
	}
	
	/**
	 * there's no input pipes
	 */
	@Override
	public Vector getInputNames() {
		// Returns null rather than an empty Vector.
		return null;
	}
	
	/**
	 * returns the priority level of this service
	 */
	@Override
	public int getPriority() {
		return ServiceLevel.LEVEL5.getValue();
	}
	
	/**
	 * there's no output pipes
	 */
	@Override
	public Vector getOutputNames() {
		return null;
	}
	
	/**
	 * Pauses the service
	 */
	@Override
	public void pause(){
		statusLog.appendPair(LogConstants.EVENT_KEY, LogConstants.PAUSED_KEY);
		FsLayerLog.logAttribute(statusLog);
		statusLog.reset();
		// Acts on every thread in the group, covering all senders and the receiver together.
		ThreadGroupUtil.suspendAll(getThreadGroup());
	}
	/**
	 * Receives the resume command
	 */
	@Override
	public void resume(){
		statusLog.appendPair(LogConstants.EVENT_KEY, LogConstants.RESUMED_KEY);
		FsLayerLog.logAttribute(statusLog);
		statusLog.reset();
		ThreadGroupUtil.resumeAll(getThreadGroup());
	}	
	
	private void setThreadGroup(ThreadGroup newThreadGroup) {
		this.threadGroup = newThreadGroup;
	}
	
	/**
	 * Runs both the receiver and the sender threads
	 */
	@Override
	public void start() {	
		
		// Cleared before any thread starts, because every thread loop exits as soon as this flag
		// is true, and a previous stop leaves it set.
		LayerRegistry.setLayerStopping(false);
		
		// Runs on each start, so each start builds a new pipe map and new threads.
		initialize();
		
		statusLog.appendPair(LogConstants.EVENT_KEY, LogConstants.STARTED_KEY);
		FsLayerLog.logAttribute(statusLog);
		statusLog.reset();
		
		Enumeration runnableEnum = LayerRegistry.getSenderThreads().elements();
		while (runnableEnum.hasMoreElements()) {
			((Thread) runnableEnum.nextElement()).start();
		}	
		receiverThread.start();
	}

	/**
	 * Stops the service
	 */
	@Override
	public void stop() {
		
		// Set before the group is interrupted so that threads woken from a wait or a blocking read
		// see the flag and leave their loops.
		LayerRegistry.setLayerStopping(true);
		
		statusLog.appendPair(LogConstants.EVENT_KEY, LogConstants.STOPPED_KEY);
		FsLayerLog.logAttribute(statusLog);
		statusLog.reset();
		
		ThreadGroupUtil.interruptGroup(getThreadGroup());
	
	}
}
