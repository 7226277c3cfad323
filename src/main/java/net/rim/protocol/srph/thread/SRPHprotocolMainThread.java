/*
 * Sets up the SRPH layer and then runs its accept loop. The constructor registers the shared
 * sender and the queue manager, then builds the three worker threads without starting them. run
 * starts those threads, binds the listen port and gives each accepted socket its own
 * ReceiveFromClientThread. The loop checks isLayerStopping only between accepts, because accept
 * blocks until a client arrives.
 */
package net.rim.protocol.srph.thread;

import java.net.ServerSocket;
import java.net.Socket;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.srp.exception.SRPException;
import net.rim.protocol.srph.SRPHprotocolSharedData;
import net.rim.protocol.srph.logging.SRPHLogConstants;
import net.rim.protocol.srph.logging.SRPHLogger;
import net.rim.protocol.srph.queue.SRPHSendingQueueManager;
import net.rim.shared.service.log.LogService;

/**
 * The main thread of the SRPH layer. It sets up the sending to GME, the threads that take GME
 * packets and datagram statuses for the clients, and the queue manager, then accepts the SRP
 * clients on SRPH.listen.port; each client is served by its own ReceiveFromClientThread.
 */
public class SRPHprotocolMainThread extends Thread
{
	private final ThreadGroup group;

	private final ListenForClientsPackets clientsPacketsListener;

	private final ListenOnDatagramStatus datagramStatusListener;

	private final QueuesManager queuesManager;

	public SRPHprotocolMainThread(ThreadGroup threadGroup, String threadName) throws SRPException
	{
		super(threadGroup, threadName);
		group = threadGroup;
		try
		{
			// the queue manager takes the sender when it is built
			SRPHprotocolSharedData.setDatagramPacketSender(new DatagramPacketSender());
			SRPHprotocolSharedData.setSendingQueueManager(new SRPHSendingQueueManager());

			clientsPacketsListener = new ListenForClientsPackets(threadGroup, "SRPHListenForClientsPackets");
			datagramStatusListener = new ListenOnDatagramStatus(threadGroup, "SRPHListenOnDatagramStatus");
			queuesManager = new QueuesManager(threadGroup, "SRPHQueuesManager");
		}
		catch (Throwable t)
		{
			// Every failure, including an Error, is rethrown as SRPException carrying its
			// toString, so callers handle one checked type; the final fields need not be set on
			// this path because the constructor throws.
			throw new SRPException(t.toString());
		}
	}

	@Override
	public void run()
	{
		SRPHLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), SRPHLogConstants.Value_Started);
		// Port 3201 is used when the property supplies no value.
		int port = RimPublicProperties.getInstance().getIntProperty("SRPH.listen.port", 3201);
		try
		{
			clientsPacketsListener.start();
			datagramStatusListener.start();
			queuesManager.start();
			// If the port cannot be bound, the outer catch logs the failure and run ends, while
			// the three threads started above keep running.
			ServerSocket listener = new ServerSocket(port);
			while (!SRPHprotocolSharedData.isLayerStopping())
			{
				Socket socket = null;
				try
				{
					socket = listener.accept();
					// The thread is named after the client's remote port; a client on port 51234
					// gets "SRPHClient51234".
					new ReceiveFromClientThread(group, "SRPHClient" + socket.getPort(), socket).start();
				}
				catch (Exception e)
				{
					// one failed connection must not end the listener
					SRPHLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
					// socket is still null when accept itself threw; it is non-null when building
					// or starting the client thread failed, and then the accepted socket is
					// closed.
					if (socket != null)
					{
						try
						{
							socket.close();
						}
						catch (Exception ignored)
						{
						}
					}
				}
			}
		}
		catch (Throwable t)
		{
			SRPHLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
		}
		// Reached both when the loop ends and after the outer catch, so Stopped is always logged.
		SRPHLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), SRPHLogConstants.Value_Stopped);
	}
}
