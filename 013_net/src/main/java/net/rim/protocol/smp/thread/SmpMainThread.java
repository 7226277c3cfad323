/*
 * Builds and starts the SMP runtime. The constructor registers a datagram packet sender and a
 * sending-queue manager in SmpSharedData, creates three worker threads in the caller's thread
 * group and looks up the handler for the "smpp" server connection. run then starts those threads
 * and, when a handler was found, initializes it with the shared properties and starts it. run
 * relies on the fields the constructor fills.
 */
package net.rim.protocol.smp.thread;

import net.rim.protocol.im.connection.ServerConnection;
import net.rim.protocol.im.connection.handler.server.ServerConnectionHandler;
import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.queue.SmpSendingQueueManager;

import torbeto.mirrim.database.KeyLookup;
import torbeto.mirrim.database.PushServiceException;

public class SmpMainThread extends Thread {
	private QueuesManagerThread queuesManagerThread;

	private DatagramStatusListenerThread datagramStatusThread;

	private ClientPacketListenerThread clientPacketThread;
	
	private ServerConnectionHandler connectionHandler;

	private SmpSendingQueueManager sendingQueueManager;

	public SmpMainThread(ThreadGroup group, String name) throws PushServiceException {
		super(group, name);
		
		try {
			SmpSharedData.setDatagramPacketSender(new DatagramPacketSender());
			sendingQueueManager = new SmpSendingQueueManager();
			SmpSharedData.setSendingQueueManager(sendingQueueManager);

			datagramStatusThread = new DatagramStatusListenerThread(group, "ListenOnDatagramStatus");
			clientPacketThread = new ClientPacketListenerThread(group, "ListenForClientsPackets");
			queuesManagerThread = new QueuesManagerThread(group, "QueuesManager");
			
			ServerConnection connection = new ServerConnection();
			connection.setConnectionHandlerName("smpp");
			connectionHandler = (ServerConnectionHandler) connection.getConnectionHandler();
		} catch (Throwable e) {
			// Any failure, unchecked errors included, is rethrown as a PushServiceException that
			// carries only the cause's toString text.
			throw new PushServiceException(e.toString());
		}
		
	}

	public void run() {
		try {
			clientPacketThread.start();
			datagramStatusThread.start();
			queuesManagerThread.start();
			
			// The handler comes from a cast of getConnectionHandler and may be null, in which case
			// only the three worker threads run.
			if(connectionHandler != null) {
				connectionHandler.initialize(SmpSharedData.getProperties());
				connectionHandler.start();
			}
		} catch (Throwable e) {
			// A failure here is logged at level 1 and ends run; threads already started keep
			// running.
			KeyLookup.logException(1, e);
		}
	}
}
