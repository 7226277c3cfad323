package net.rim.protocol.servicebookpusher;

import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceBrokerImpl;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.internal.core.services.sbpusher.listener.ListenForClientsThread;
import net.rim.ippp.internal.core.services.sbpusher.SBPusherState;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.service.Service;

/**
 * Service layer that installs itself in SBPusherState and runs one client listener thread inside
 * its own thread group.
 */
public class SBPusherProtocol extends ProxyService {
	
	private Thread listenerThread;
    private ThreadGroup threadGroup;

	@Override
	public synchronized Vector getInputProtocols()	{
		// A new Vector on every call, so callers may change the list without affecting later
		// calls.
		Vector protocolList = new Vector();
		protocolList.addElement("DatagramStatus");
		return protocolList;
	}

	@Override
	public synchronized Vector getOutputProtocols() {
		Vector protocolList = new Vector();
		protocolList.addElement("DatagramStatus");
		return protocolList;
	}

	/**
	 * Runs on every start. A Thread can be started only once, so a fresh group and listener are
	 * built each time.
	 */
	public void initializeLayer() throws Throwable
	{
		SBPusherState.setProtocol(this);
		SBPusherState.setService((Service) this);
        SBPusherState.setProperties(getProperties());

        threadGroup = new ThreadGroup("SBPPLayerMainThreadGroup");

        listenerThread = new ListenForClientsThread(threadGroup,"ListenForClientsPackets");
	}
	
	@Override
	public void onInitialize() throws Throwable
	{
	}
	
	@Override
	public void onShutdown() throws Throwable
	{
	}
	
	@Override
	public void onStart() throws Throwable
	{
		// Cleared before the new listener exists, undoing the flag left by a previous onStop.
		SBPusherState.setStopped(false);
		initializeLayer();
		
		IPProxyServiceBrokerImpl.getInstance(3).startServices(RimPublicProperties.getInstance());

        // Started last, after the broker's services have been started.
        listenerThread.start();
	}
	
	@Override
	public void onStop() throws Throwable
	{
		SBPusherState.setStopped(true);
		// The stop flag is set before the interrupt, so any thread woken here already finds it
		// set.
		ThreadGroupUtils.interruptAll(threadGroup);
	}
}
