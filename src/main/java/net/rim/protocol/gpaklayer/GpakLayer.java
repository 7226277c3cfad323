/*
 * Runs one protocol layer that shares its state through the static LayerRegistry. The constructor
 * registers the instance, and start clears the stopping flag and calls initialize. initialize
 * reads two boolean properties, creates a thread group, and builds name-keyed tables of
 * ServicePipes and listening threads for every upstream and downstream pipe. start then starts
 * every thread stored as lower pipes and lower threads. pause, resume and stop act on the whole
 * thread group, and each lifecycle step logs an event through the shared logAttribute.
 */
package net.rim.protocol.gpaklayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.gpaklayer.logging.ProtocolConstants2;
import net.rim.protocol.gpaklayer.logging.ProtocolLogger;
import net.rim.protocol.gpaklayer.thread.DownstreamThread;
import net.rim.protocol.gpaklayer.thread.UpstreamThread;
import net.rim.service.ServiceLevel;
import net.rim.service.ServicePipes;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.jobpool.ThreadGroupUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class GpakLayer extends ProtocolLayer {
	/**
	 * @label owns
	 */
	private ThreadGroup threadGroup;

	/**
	 * Reused by every lifecycle method: each appends one event pair, logs it, then resets it so
	 * the next event starts empty.
	 */
	private PaneLogAttribute logAttribute = new PaneLogAttribute();

	/**
	 * Registers this instance as the registry's single static service, so constructing another
	 * layer replaces it.
	 */
	public GpakLayer() {
		LayerRegistry.setService(this);
	}

	/**
	 * @see net.rim.protocol.ProtocolLayer#getInputNames()
	 */
	@Override
	public Vector getInputNames() {
		return null;
	}

	public ThreadGroup getThreadGroup() {
		return threadGroup;
	}

	/**
	 * @see net.rim.protocol.ProtocolLayer#getOutputNames()
	 */
	@Override
	public Vector getOutputNames() {
		return null;
	}

	public void initialize() {
		// The source is a static shared by all layer logging, so it takes this layer's service id.
		ProtocolConstants2.logSource = getServiceId().toString();
		Enumeration upstreams = this.getUpstreamPipes().keys();
		Enumeration downstreams = this.getDownstreamPipes().keys();

		// Set logging enabled and disabled
		try {
			// Boolean.valueOf yields true only for "true" in any case, so a missing property or
			// any other text leaves logging off; a thrown error is logged and the flag stays
			// unchanged.
			Boolean enabled = Boolean.valueOf(getProperties().getProperty(
					this.getServiceId() + ".logging", "false"));
			LayerRegistry.setLoggingEnabled(enabled.booleanValue());
		} catch (Throwable t) {
			ProtocolLogger.logStackTraceOfThrowable(t);
		}

		// Set load test enabled and disabled
		try {
			Boolean enabled = Boolean.valueOf(getProperties().getProperty(
					getServiceId() + ".loadtest", "false"));
			LayerRegistry.setLoadTestEnabled(enabled.booleanValue());
		} catch (Throwable t) {
			ProtocolLogger.logStackTraceOfThrowable(t);
		}

		// Create the thread group
		setThreadGroup(new LoggingThreadGroup(getServiceId().toString()));

		// Create the service pipe hashtables
		Hashtable upstreamedPipes = new Hashtable();
		while (upstreams.hasMoreElements()) {
			String pipeName = (String) upstreams.nextElement();
			upstreamedPipes.put(pipeName,
					new ServicePipes(this, pipeName));
		}

		LayerRegistry.setHigherPipes(upstreamedPipes);

		Hashtable downstreamedThreadMap = new Hashtable();
		while (downstreams.hasMoreElements()) {
			String pipeName = (String) downstreams.nextElement();
			downstreamedThreadMap.put(pipeName, new ServicePipes(this,
					pipeName));
		}
		LayerRegistry.setHigherThreads(downstreamedThreadMap);

		// The first enumeration was used up by the loop at 415, so the keys are fetched again.
		upstreams = this.getUpstreamPipes().keys();
		Hashtable upstreamedThreadMap = new Hashtable();
		while (upstreams.hasMoreElements()) {
			String upstreamName = (String) upstreams.nextElement();
			// Each upstream pipe name gets a DownstreamThread, and the table is stored as lower
			// pipes.
			DownstreamThread thread = new DownstreamThread(getThreadGroup(),
					"GpakLayerHigherLayerListeningThread:" + upstreamName);
			thread.configure(upstreamName);
			upstreamedThreadMap.put(upstreamName, thread);
		}
		LayerRegistry.setLowerPipes(upstreamedThreadMap);

		downstreams = this.getDownstreamPipes().keys();
		Hashtable downstreamedPipes = new Hashtable();
		while (downstreams.hasMoreElements()) {
			String downstreamName = (String) downstreams.nextElement();
			// Each downstream pipe name gets an UpstreamThread, and the table is stored as lower
			// threads.
			UpstreamThread thread = new UpstreamThread(getThreadGroup(),
					"GpakLayerLowerLayerListeningThread:" + downstreamName);
			thread.configure(downstreamName);
			downstreamedPipes.put(downstreamName, thread);
		}
		LayerRegistry.setLowerThreads(downstreamedPipes);
		// Starts each run with an empty worker table, dropping any from a previous start.
		LayerRegistry.setWorkerThreads(new Hashtable());
		logAttribute.appendPair(ProtocolConstants2.EVENT_KEY,
				ProtocolConstants2.INITIALIZATION_KEY);
		ProtocolLogger.logAttributes(logAttribute);
		logAttribute.reset();
	}

	@Override
	public void pause() {
		logAttribute.appendPair(ProtocolConstants2.EVENT_KEY, ProtocolConstants2.PAUSED_KEY);
		ProtocolLogger.logAttributes(logAttribute);
		logAttribute.reset();

		// Logs first, then suspends every thread in the group created by initialize.
		ThreadGroupUtil.suspendAll(getThreadGroup());
	}

	@Override
	public void resume() {
		logAttribute.appendPair(ProtocolConstants2.EVENT_KEY,
				ProtocolConstants2.RESUMED_KEY);
		ProtocolLogger.logAttributes(logAttribute);
		logAttribute.reset();

		ThreadGroupUtil.resumeAll(getThreadGroup());
	}

	public void setThreadGroup(ThreadGroup newThreadGroup) {
		threadGroup = newThreadGroup;
	}

	@Override
	public void start() {
		// Cleared before initialize so that threads created and started in this run see the layer
		// as running.
		LayerRegistry.setLayerStopping(false);
		initialize();

		logAttribute.appendPair(ProtocolConstants2.EVENT_KEY, ProtocolConstants2.STARTED_KEY);
		ProtocolLogger.logAttributes(logAttribute);
		logAttribute.reset();

		// Only the threads built in initialize are started; the ServicePipes tables hold no
		// threads.
		Enumeration pipes = LayerRegistry.getLowerPipes().elements();
		while (pipes.hasMoreElements()) {
			Thread thread = (Thread) pipes.nextElement();
			thread.start();
		}

		Enumeration threads = LayerRegistry.getLowerThreads().elements();
		while (threads.hasMoreElements()) {
			Thread thread = (Thread) threads.nextElement();
			thread.start();
		}
	}

	@Override
	public void stop() {
		// Set before the group is interrupted, so the flag is already true when the threads are
		// interrupted.
		LayerRegistry.setLayerStopping(true);

		logAttribute.appendPair(ProtocolConstants2.EVENT_KEY, ProtocolConstants2.STOPPED_KEY);
		ProtocolLogger.logAttributes(logAttribute);
		logAttribute.reset();

		ThreadGroupUtil.interruptGroup(getThreadGroup());
	}

	/**
	 * @see net.rim.protocol.ProtocolLayer#getPriority()
	 */
	@Override
	public int getPriority() {
		return ServiceLevel.LEVEL2.getValue();
	}
}
