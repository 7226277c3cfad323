package net.rim.protocol.servicebookpusher.runnable;

import java.io.InterruptedIOException;
import java.util.Hashtable;

import net.rim.protocol.servicebookpusher.logging.SBPusherLogger;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServicePipedInputStream;

/**
 * This Class monitors the flow control of messages sent through the pipeline to
 * MDS. It is a way of using the carrier (MDS) protocol to give us status
 * information and flow control.
 */
public class SBPProtocolNotifyClients implements Runnable {

	// The carrier service pipes used to read the datagram status
	private ServicePipes carrierServicePipes = null;

	// The collection of our sessions, keyed by their id
	private Hashtable session = null;

	/**
	 * The table is created here so addSession works before run() starts.
	 */
	public SBPProtocolNotifyClients() {
		setSession(new Hashtable());
	}

	// This method adds a Session to the collection so that we can find it later
	// adding a Session a key and the Session itself
	public void addSession(Integer intgr, SBPProtocolSession sbps) {
		// A second session with the same id replaces the first, and Hashtable rejects a null id or
		// session.
		getSession().put(intgr, sbps);
	}

	// Function getCarrierServicePipes
	// returns the carrier service pipes, which provide the DatagramStatus VPE
	public ServicePipes getCarrierServicePipes() {
		return carrierServicePipes;
	}

	// returns the collection of sessions
	private Hashtable getSession() {
		return session;
	}

	// Wait for a message to come on the carrier status VPE, and pass the status
	// to the session with that id
	public void run() {
		// Declare the ServicePipedInputStream
		ServiceToServicePipedInputStream sourceServiceToServicePipedInputStream;
		// Set the stream to the Datagram Status VPE
		try {
			// The carrier pipes must be set before run(); otherwise the failure is logged and the
			// thread ends.
			sourceServiceToServicePipedInputStream = getCarrierServicePipes().getVirtualPipeEnd(
					"DatagramStatus").getServiceToServicePipedInputStream();

			// Each status arrives as two objects, the Integer session id and then the Byte status,
			// and must be read in that order.
			while (!Thread.currentThread().isInterrupted()) {
				// Block waiting for the next status message
				// but stop if interrupted
				try {
					// Get the id of the session
					Integer idea = (Integer) sourceServiceToServicePipedInputStream.readObject();
					// Get the status
					Byte status = (Byte) sourceServiceToServicePipedInputStream.readObject();
					// Get the session with that id
					SBPProtocolSession sbss = (SBPProtocolSession) getSession().get(idea);
					// Pass the status on to the session
					sbss.datagramStatus(idea, status);
				} catch (Throwable t) {
					// An interrupted read ends the loop; any other failure, such as an id with no
					// registered session or an object of another type, is logged first.
					if (!(t instanceof InterruptedIOException)) {
						SBPusherLogger.logStackTraceOfThrowable(t);
					}
					Thread.currentThread().interrupt();
				}
			}
		} catch (Throwable t) {
			SBPusherLogger.logStackTraceOfThrowable(t);
		}

	}

	public void setCarrierServicePipes(ServicePipes carrierServicePipes) {
		this.carrierServicePipes = carrierServicePipes;
	}

	// sets the collection of sessions
	private void setSession(Hashtable session) {
		this.session = session;

	}

}
