/*
 * Runs the service book pusher as a proxy service layer whose only input and output name is
 * DatagramStatus. start clears the shared stopping flag and publishes this object and its
 * properties through SBPusherSharedData. It then builds a new thread group holding the
 * client-packet listener, starts the broker's services, and starts the listener. stop sets the
 * flag and has ThreadGroupUtils interrupt that group.
 */
package net.rim.protocol.servicebookpusher;

import java.util.Vector;

import lombok.SneakyThrows;

import net.rim.application.ipproxyservice.IPProxyServiceBrokerImpl;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.protocol.servicebookpusher.thread.ListenForClientsPackets;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.service.Service;
import net.rim.service.ServiceLevel;

public class SBPusherProtocol extends ProxyService {
	
	private Thread listenerThread;
    private ThreadGroup threadGroup;

	@Override
	public synchronized Vector getInputNames()	{
		Vector protocolList = new Vector();
		protocolList.addElement("DatagramStatus");
		return protocolList;
	}

	@Override
	public synchronized Vector getOutputNames() {
		Vector protocolList = new Vector();
		protocolList.addElement("DatagramStatus");
		return protocolList;
	}

	public void initializeLayer() throws Throwable
	{
		SBPusherSharedData.setProtocol(this);
		SBPusherSharedData.setService((Service) this);
        SBPusherSharedData.setProperties(getProperties());

        threadGroup = new ThreadGroup("SBPPLayerMainThreadGroup");

        listenerThread = new ListenForClientsPackets(threadGroup,"ListenForClientsPackets");
	}
	
	@Override
	public void pause()
	{
	}
	
	@Override
	public void resume()
	{
	}
	
	@Override
	@SneakyThrows
	public void start()
	{
		SBPusherSharedData.setLayerStopping(false);
		// This runs before listenerThread.start() because it creates that thread. Making a new
		// Thread on each start lets start follow stop, since a finished Thread cannot be started
		// again.
		initializeLayer();
		
		IPProxyServiceBrokerImpl.getInstance(3).startServices(RimPublicProperties.getInstance());

        listenerThread.start();
	}
	
	@Override
	@SneakyThrows
	public void stop()
	{
		SBPusherSharedData.setLayerStopping(true);
		ThreadGroupUtils.interruptAll(threadGroup);
	}

	@Override
	public int getPriority()
	{
		return ServiceLevel.LEVEL5.getValue();
	}
}
