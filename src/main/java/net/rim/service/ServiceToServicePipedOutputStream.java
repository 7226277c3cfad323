package net.rim.service;

import java.io.IOException;

import net.rim.service.support.ServiceLogger;

/**
 *	Writes objects into a connected <code>ServiceToServicePipedInputStream</code>.
 *	<P>
 */
public class ServiceToServicePipedOutputStream {
	/**
	 * This field is true if closed; otherwise it is false
	 */
	private boolean closed;
	/**
	 * This field references the ServiceToServicePipedInputStream object if
	 * this stream is connected; otherwise it is null
	 */
	private ServiceToServicePipedInputStream pipedInput;
	/**
	 * This field is true if this stream is connected; otherwise
	 * false
	 */
	private boolean connected;
	private String name;
	/**
	 * The destination of this pipe (downstream service of the pipe.)
	 */
	private String destinationServiceId;
	/**
	 * The source of this pipe (upstream service of the pipe.)
	 */
	private String sourceServiceId;

	public ServiceToServicePipedOutputStream() {
		// default constructor
	}

	public ServiceToServicePipedOutputStream(String name) {
		setName(name);
	}

	/**
	 * Connecting here also connects the input side back to this stream.
	 */
	public ServiceToServicePipedOutputStream(ServiceToServicePipedInputStream newSTSPIns, String name) throws IOException {
		this(name);
		connect(newSTSPIns);
	}

	/**
	 * Closes this stream
	 */
	public void close() throws IOException {
		// Only this end is marked closed; the input side stays open, and later writes throw.
		// Closing again while still connected does not throw.
		if (connected) {
			closed = true; 
		} else {
			throw new IOException(" The VectorePipedOutputStream[" + getName() + "] " + ServiceLogger.getResource("NOT_CONNECTED") + " ");
		}
	}

	/**
	 * Connects this stream to the indicated PipedInputStream
	 */
	public void connect(ServiceToServicePipedInputStream newSTSPIns) throws IOException {
		if (!connected) {
			if (newSTSPIns == null) {
				// Unlike the input side, a null partner raises NullPointerException rather than
				// IOException.
				throw new NullPointerException(" " + ServiceLogger.getResource("VPINS_NULL") + " ");
			} else {
				// connected is set before the input stream's connect is called, so its call back
				// to connect(this) lands in the else branch and stops there.
				pipedInput = newSTSPIns;
				// (True if connected).
				setConnected(true);
				pipedInput.connect(this);
			}
		} else {
			if (pipedInput == newSTSPIns) {
				// Do nothing; connect() has already been successfully called
			} else {
				// newSTSPIns is read for its name here, so a null argument while already connected
				// raises NullPointerException.
				throw new IOException("ServiceToServicePipedInputStream["+ getName() + "] " + ServiceLogger.getResource("IS_ALREADY_CONNECTED") + " VectorPipedInputStream[" + newSTSPIns.getName() + "]");
			}
		}
	}

	/**
	*	Returns the destination (downstream) of the service
	*/
	public String getDestinationServiceId() {
		return destinationServiceId;
	}

	/**
	 * Returns the name of this stream.
	 */
	public String getName() {
		return name;
	}

	/**
	 *	Returns the source (upstream) of the service
	 */
	public String getSourceServiceId() {
		return sourceServiceId;
	}

	/**
	 * Returns true if the stream has been closed; otherwise, returns false.
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Returns true if connected; otherwise, returns false.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Sets the value of closed 
	 */
	public void setClosed(boolean newClose) {
		closed = newClose;
	}

	/**
	 * Sets or changes the connected status
	 */
	public void setConnected(boolean newBoo) {
		connected = newBoo;
	}

	/**
	 *	Sets the destination (downstream) of the service.
	 */
	public void setDestinationServiceId(String strServiceName) {
		destinationServiceId = strServiceName;
	}

	/**
	 * Sets the name of the stream
	 */
	public void setName(String newName) {
		name = newName;
	}

	/**
	 *	Sets the source (upstream) of the service.
	 */
	public void setSourceServiceId(String strServiceName) {
		sourceServiceId = strServiceName;
	}

	/**
	 *	Writes the passed in object to the <code>ServiceToServicePipedInputStream</code> that is connected to the current <code>ServiceToServicePipedOutputStream</code> (this).
	 */
	public void writeObject(Object object)
	{
		try {
			// Null objects are skipped without error.
			if (isConnected() && !isClosed()) 
			{
				if (object != null)
					pipedInput.enqueue(object);
			}
			else
				throw new IOException(" " + ServiceLogger.getResource("NOT_CONNECTED_OR_CLOSED") + " ");
		} catch (Throwable thrown) {
			// Lets the checked IOException, whether thrown here or by enqueue, reach the caller
			// although writeObject declares none.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Rethrows the given throwable without requiring it to be declared.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
