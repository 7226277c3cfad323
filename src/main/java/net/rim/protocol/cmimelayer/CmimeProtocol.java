/*
 * Runs a mail service thread as a protocol layer. start clears MessageSender's stopped flag,
 * registers this layer with MessageSender, and launches a fresh MailServiceThread inside its own
 * thread group. stop sets the flag and interrupts every thread in that group. The layer declares
 * DatagramStatus as its only input and its only output event, and pause, resume, initialize and
 * terminate do nothing.
 */
package net.rim.protocol.cmimelayer;

import java.util.Vector;

import net.rim.protocol.ProtocolLayer;
import net.rim.ippp.engine.core.gateway.mail.MessageSender;
import net.rim.ippp.engine.core.gateway.mail.threads.MailServiceThread;
import net.rim.ippp.threading.ThreadUtils;
import net.rim.service.ServiceLevel;

public class CmimeProtocol extends ProtocolLayer
{
	public ThreadGroup threadGroup;
	public Thread mainThread;
	
	@Override
	public Vector getInputNames()
	{
		Vector eventIds = new Vector();
		eventIds.addElement("DatagramStatus");
		return eventIds;
	}
	
	@Override
	public Vector getOutputNames()
	{
		Vector eventIds = new Vector();
		eventIds.addElement("DatagramStatus");
		return eventIds;
	}
	
	public void createMainThread()
	{
		// MessageSender must know this layer before the thread that uses it starts.
		MessageSender.setLayer(this);
		threadGroup = new ThreadGroup("CmimeLayerMainThreadGroup");
		mainThread = new MailServiceThread(threadGroup, "protocolMainThread");
	}
	
	public void initialize() throws Throwable{}
	
	public void terminate() throws Throwable{}

	@Override
	public void start()
	{
		MessageSender.setStopped(false);
		// A new group and thread are made on every start, since a Thread cannot be started a
		// second time.
		createMainThread();
		mainThread.start();
	}
	
	@Override
	public void stop()
	{
		// The flag is raised before interrupting, so threads that wake from the interrupt can see
		// they should stop.
		MessageSender.setStopped(true);
		try {
			// Any Throwable from interrupting the group is ignored, so stop always returns
			// normally.
			ThreadUtils.interruptAll(threadGroup);
		} catch (Throwable t) {}
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public int getPriority()
	{
		return ServiceLevel.LEVEL5.getValue();
	}
}
