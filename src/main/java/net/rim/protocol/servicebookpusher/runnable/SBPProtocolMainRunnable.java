package net.rim.protocol.servicebookpusher.runnable;

import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.protocol.servicebookpusher.SBPusherSharedData;
import net.rim.protocol.servicebookpusher.logging.SBPusherLogger;
import net.rim.service.Service;
import net.rim.service.ServicePipes;

/*
 * This Class sets up communication with all of the transport services below the 
 * Service Book Pusher service, initializes a socket to listen to incoming
 * connections from the "corporate server", inturn forking a thread for each
 * client session. It also has a thread running the SBPProtocolNotifyClients
 * to notify the client session of  their status. 
 */
public class SBPProtocolMainRunnable implements Runnable {

	// Declare and initialize some of the variables
	private Hashtable servicePipesOfHigherLayers;
	private Hashtable servicePipesOfLowerLayers;
	private SBPProtocolNotifyClients notifier;

	// Function: SBPProtocolMainRunnable
	// Constructor for SBPProtocolMainRunnable
	// takes one parameter:
	// threadGroup is not used
	public SBPProtocolMainRunnable(ThreadGroup threadGroup) throws Throwable {
		// Any failure while building the pipe tables is swallowed, so they may be left partly
		// filled; run() stops when it finds no lower layer.
		try {
			// Declare and initialize some locally used variables
			Service service = SBPusherSharedData.getService();
			servicePipesOfHigherLayers = new Hashtable();
			servicePipesOfLowerLayers = new Hashtable();
			Enumeration en1 = service.getUpstreamPipes().keys();
			Enumeration en2 = service.getDownstreamPipes().keys();
			while (en1.hasMoreElements()) {
				String higherLayer = (String) en1.nextElement();
				ServicePipes sPipes = new ServicePipes(service, higherLayer);
				servicePipesOfHigherLayers.put(higherLayer, sPipes);
			}
			while (en2.hasMoreElements()) {
				String lowerLayer = (String) en2.nextElement();
				ServicePipes sPipes = new ServicePipes(service, lowerLayer);
				servicePipesOfLowerLayers.put(lowerLayer, sPipes);
			}

		} catch (Throwable t) {
			// Errors while setting up the pipes are ignored
		}
	}

	// Function: getNotifier
	// returns the notifier runnable
	public SBPProtocolNotifyClients getNotifier() {
		// Null until run() has got past the port and carrier setup.
		return notifier;
	}

	// Function: run
	// main function of this thread. sets up socket and waits for connections
	// from client, forks new SBPProtocolClientSessionRunnable.
	public void run() {
		// Declare and initialize local variables inside this method
		Integer port = null;
		Thread notifyThreadThread = null;
		// Declare Socket for Client session
		Socket clientSocket = null;
		// Declare the Property information stored as shared data among the
		// Service Book Pusher threads
		Properties properties = SBPusherSharedData.getProperties();
		// Declare the ServerSocket used in this Thread to listen for the client
		// connection
		ServerSocket serverSocket = null;
		// Set the serverPort for our socket to use
		try {
			// Port taken from the properties, defaulting to 5000
			String portInString = properties.getProperty(
					"SERVICE_BOOK.Push.Port", "5000");
			// convert the String into an integer value
			port = Integer.parseInt(portInString);
			// Create ServerSocket on this port
			serverSocket = new ServerSocket(port.intValue());
		} catch (Throwable t) {
			// A non-numeric port property or a failed bind is logged and ends this thread,
			// and the notifier is never created.
			SBPusherLogger.logStackTraceOfThrowable(t);
			return;
		}

		// Establish locally used variables
		ServicePipes carrierServicePipe = null;
		// Obtain a handle to the carrier service pipe
		// to communicate with the layer below the service book pusher
		try {
			// Hashtable key order is not defined, so with several lower layers the one chosen as
			// carrier is not fixed.
			Enumeration en = servicePipesOfLowerLayers.keys();
			// if no lower layers then exit
			if (!en.hasMoreElements()) {
				// Closing here releases the port, which is already bound.
				serverSocket.close();
				return;
			}
			// else get the first one
			Object o = en.nextElement();
			// Get the corresponding ServicePipes object
			// This handle will be used to communicate with the lower layer
			carrierServicePipe = (ServicePipes) servicePipesOfLowerLayers.get(o);
		} catch (Throwable t) {
			// Can't function without it so drop out
			SBPusherLogger.logStackTraceOfThrowable(t);
			return;
		}

		// Create the Runnable that monitors the datagram status
		// reported through the carrier protocol
		SBPProtocolNotifyClients notifyClientsRunnable = new SBPProtocolNotifyClients();
		// The notifier must be set before the accept loop, because every session is handed
		// getNotifier().
		notifyClientsRunnable.setCarrierServicePipes(carrierServicePipe);
		setNotifier(notifyClientsRunnable);

		// Fork off the Runnable that monitors the data status
		notifyThreadThread = new Thread(notifyClientsRunnable,"SBNotiferThread");
		// Started before any client is accepted, so statuses for the first sessions are read.
		notifyThreadThread.start();

		// Main Service Book Pusher Loop
		while (!Thread.currentThread().isInterrupted()) {
			// An InterruptedIOException ends the loop by restoring the interrupt flag. Any other
			// failure is logged and the loop accepts again.
			try {
				// waiting for client connection
				clientSocket = serverSocket.accept();
				// 120000 ms, so a client that sends nothing for two minutes gets a read timeout.
				clientSocket.setSoTimeout(120000);
				String remoteHost = clientSocket.getInetAddress().getHostName();
				// creating new object for request handling and this object will
				// run in separat thread
				SBPProtocolClientSessionRunnable sbProtocolClientSessionRunnable = new SBPProtocolClientSessionRunnable(
						clientSocket, carrierServicePipe, getNotifier());
				// getHostName may do a reverse lookup, which delays the next accept.
				String threadName = "SBPProtocolClientServerRunnable" + ":" + remoteHost;
				new Thread(sbProtocolClientSessionRunnable, threadName).start();
				// starting thread which will handle client's request
			} catch (InterruptedIOException interruptIO) {
				// The nicer way to interrupt
				Thread.currentThread().interrupt();
			} catch (Throwable t) {
				// Log it and iterate through the loop to listen again
				SBPusherLogger.logStackTraceOfThrowable(t);
			}
		}

		// The notifier is stopped before the socket is closed.
		try {
			// Shutdown the notifier thread
			notifyThreadThread.interrupt();
			// Close the Server Socket
			serverSocket.close();
		} catch (InterruptedIOException interruptIO) {
			// Ignored while shutting down
		} catch (Throwable t) {
			// Log and continue
			SBPusherLogger.logStackTraceOfThrowable(t);
		}

	}

	// Function: setNotifier
	// sets the notifier runnable
	public void setNotifier(SBPProtocolNotifyClients notifier) {
		this.notifier = notifier;
	}
}
