package net.rim.service;

import java.io.IOException;

import net.rim.service.logging.ServiceLog;

public class ServiceToServicePipedOutputStream {
	private boolean closed;
	private VectorPipedInputStream pipe;
	private boolean connected;
	private String name;
	private String destinationServiceId;
	private String sourceServiceId;

	/**
	 * Constructor.
	 */
	public ServiceToServicePipedOutputStream() {
	}

	/**
	 * Constructor.
	 * @param name
	 */
	public ServiceToServicePipedOutputStream(String name) {
		setName(name);
	}

	/**
	 * Constructor.
	 * @param pIn
	 * @param name
	 * @throws IOException
	 */
	public ServiceToServicePipedOutputStream(VectorPipedInputStream pIn, String name) throws IOException {
		this(name);
		connect(pIn);
	}

	/**
	 * Only marks this end closed; the reader stays open and can still take what was queued.
	 * Repeated close succeeds, while close before connect throws.
	 */
	public void close() throws IOException {
		if (connected) {
			closed = true;
			return;
		}
		throw new IOException(" The VectorePipedOutputStream["
				+ getName() + "] " + ServiceLog.getResource("NOT_CONNECTED")
				+ " ");
	}

	/**
	 * Connects this ServiceToServicePipedOutputStream to a
	 * VectorPipedInputStream.
	 * 
	 * @param in VectorPipedInputStream
	 * @throws IOException
	 */
	public void connect(VectorPipedInputStream in) throws IOException {
		// Connected is set before the reverse connect, so the input stream's call back into this
		// method returns at pipe == in.
		if (connected) {
			if (pipe == in) {
				return;
			} else {
				throw new IOException("ServiceToServicePipedInputStream["
						+ getName() + "] "
						+ ServiceLog.getResource("IS_ALREADY_CONNECTED")
						+ " VectorPipedInputStream[" + in.getName() + "]");
			}
		} else {
			if (in != null) {
				pipe = in;
				setConnected(true);
				(pipe).connect(this);
			} else {
				// A null input gives NullPointerException here, whereas the input stream reports a
				// null output stream with IOException.
				throw new NullPointerException(" "
						+ ServiceLog.getResource("VPINS_NULL") + " ");
			}
		}
	}

	/**
	 * String destinationServiceId
	 * @return Destination Service ID
	 */
	public String getDestinationServiceId() {
		return destinationServiceId;
	}

	/**
	 * String name
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * String sourceServiceId
	 * @return source Service ID
	 */
	public String getSourceServiceId() {
		return sourceServiceId;
	}

	/**
	 * Check if ServiceToServicePipedOutputStream is closed.
	 * @return isClosed boolean
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Check if ServiceToServicePipedOutputStream is connected. 
	 * @return isConnected boolean
	 */
	public boolean isConnected() {
		return connected;
	}

	public void setClosed(boolean b) {
		closed = b;
	}

	public void setConnected(boolean b) {
		connected = b;
	}

	public void setDestinationServiceId(String string) {
		destinationServiceId = string;
	}

	public void setName(String string) {
		name = string;
	}

	public void setSourceServiceId(String string) {
		sourceServiceId = string;
	}

	/**
	 * If this is not connected or closed an IOException is thrown.
	 * @param obj
	 */
	public void writeObject(Object obj) {
		try {
			if ((isConnected()) && (!isClosed())) {
				// Null objects are skipped. Writing never blocks, because the reader's queue is
				// unbounded. If the reader was closed, its IOException passes out undeclared.
				if (obj != null) {
					pipe.enqueue(obj);
				}
			} else {
				throw new IOException(" "
						+ ServiceLog.getResource("NOT_CONNECTED_OR_CLOSED") + " ");
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
