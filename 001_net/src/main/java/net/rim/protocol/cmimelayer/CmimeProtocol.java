package net.rim.protocol.cmimelayer;

import java.util.Vector;

import net.rim.ippp.core.impl.layer.BaseLayer;
import net.rim.ippp.core.impl.layer.mail.MessageSender;
import net.rim.ippp.engine.core.gateway.mail.threads.MailServiceThread;
import net.rim.ippp.threading.ThreadUtils;

public class CmimeProtocol extends BaseLayer
{
	public ThreadGroup threadGroup;
	public Thread mainThread;
	
	@Override
	public Vector getIncomingEventIds()
	{
		Vector eventIds = new Vector();
		eventIds.addElement("DatagramStatus");
		return eventIds;
	}
	
	@Override
	public Vector getOutgoingEventIds()
	{
		Vector eventIds = new Vector();
		eventIds.addElement("DatagramStatus");
		return eventIds;
	}
	
	public void createMainThread() throws Throwable
	{
		MessageSender.setLayer(this);
		threadGroup = new ThreadGroup("CmimeLayerMainThreadGroup");
		mainThread = new MailServiceThread(threadGroup, "protocolMainThread");
	}
	
	@Override
	public void initialize() throws Throwable{}
	
	@Override
	public void terminate() throws Throwable{}

	@Override
	public void startLayer() throws Throwable 
	{
		MessageSender.setStopped(false);
		createMainThread();
		mainThread.start();
	}
	
	@Override
	public void stopLayer() throws Throwable 
	{
		MessageSender.setStopped(true);
		ThreadUtils.interruptAll(threadGroup);
	}

}
