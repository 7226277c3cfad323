/*
 * Dispatches datagram status reports read from the "DatagramStatus" pipe end to handlers keyed by
 * protocol id. Handlers go into a Hashtable the constructor creates, through registerHandler, and
 * setPipes must supply the ServicePipes before run starts. run then reads Integer and Byte pairs
 * on its own thread until that thread is interrupted or the stream fails.
 */
package torbeto.mirrim.database;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;

import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServicePipedInputStream;

public class PipeRouter implements Runnable {
	private ServicePipes pipes;
	private Hashtable handlers;

	public PipeRouter() {
		this.pipes = null;
		this.handlers = null;

		this.setHandlers(new Hashtable());
	}
	/**
	 * Hashtable rejects a null id or handler with NullPointerException; registering an id again
	 * replaces its handler.
	 */
	public void registerHandler(Integer aProtocolId, DatagramHandler anIncomingDatagramHandler) {
		try {
			getHandlers().put(aProtocolId, anIncomingDatagramHandler);
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}

	public ServicePipes getPipes() {
		try {
			return this.pipes;
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}

	private Hashtable getHandlers() {
		try {
			return this.handlers;
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}

	public void run() {
		try {
			// If pipes was never set, this throws NullPointerException; the outer catch logs it
			// and run returns without reading.
			ServiceToServicePipedInputStream aIncomingDatagramsStream = getPipes().getVirtualPipeEnd("DatagramStatus").getServiceToServicePipedInputStream();
			// Each status arrives as a protocol id followed by a status byte
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Integer proloctolId = (Integer)aIncomingDatagramsStream.readObject();
					Byte status = (Byte)aIncomingDatagramsStream.readObject();

					// An id with no handler yields null and the status is skipped. Other errors are
					// logged and the loop goes on; only interruption or a stream failure ends it.
					DatagramHandler handler = (DatagramHandler) getHandlers().get(proloctolId);
					if (handler != null) {
						handler.onStatus(proloctolId, status);
					}
				} catch (InterruptedIOException ioEx) {
					// Restoring the interrupt flag makes the while condition false and ends the
					// loop.
					Thread.currentThread().interrupt();
				} catch (IOException ioEx) {
					ErrorLogger.logThrowable(ioEx);

					Thread.currentThread().interrupt();
				} catch (Throwable ex) {
					// Examples: an object that is not an Integer or Byte fails its cast, and a
					// null id makes Hashtable.get throw NullPointerException.
					ErrorLogger.logThrowable(ex);
				}
			}
		} catch (Throwable ex) {
			ErrorLogger.logThrowable(ex);
		}
	}
	public void setPipes(ServicePipes aPipes) {
		try {
			this.pipes = aPipes;
		} catch (NullPointerException ex) {
			throw ex;
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		}
	}

	private void setHandlers(Hashtable anIncomingDatagramHandlers) {
		try {
			this.handlers = anIncomingDatagramHandlers;
		} catch (NullPointerException ex) {
			throw ex;
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		}
	}
}
