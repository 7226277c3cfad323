package net.rim.service;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.LinkedBlockingQueue;

import net.rim.service.logging.ServiceLog;

public class VectorPipedInputStream {
	/**
	 * One shared instance is thrown on every interrupt, so its stack trace does not point at the
	 * reading call.
	 */
	private static InterruptedIOException interruptException = new InterruptedIOException();
	private static final Object CLOSED_MARKER = new Object();
	private boolean closed;
	private LinkedBlockingQueue queue;
	private boolean connected;
	private String name;
	private ServiceToServicePipedOutputStream pipe;
	private String destinationServiceId;
	private String sourceServiceId;

	/**
	 * Constructor.
	 */
	public VectorPipedInputStream() {
	}

	/**
	 * Constructor.
	 * @param name
	 */
	public VectorPipedInputStream(String name) {
		setName(name);
		setConnected(false);
	}

	/**
	 * Constructor.
	 * @param pipe
	 * @param name
	 * @throws IOException
	 */
	public VectorPipedInputStream(ServiceToServicePipedOutputStream pipe,
			String name) throws IOException {
		this(name);
		connect((ServiceToServicePipedOutputStream) pipe);
	}

	/**
	 * Closes this object. An IOException is thrown if this object is not
	 * connected or closed.
	 * @throws IOException
	 */
	public void close() throws IOException {
		// Works once; a second close, or a close before connect, throws. Dropping the queue
		// discards objects not yet read.
		if ((isConnected()) && (!isClosed())) {
			setConnected(false);
			setClosed(true);
			LinkedBlockingQueue q = queue;
			queue = null;
			if (q != null) {
				q.clear();
				q.add(CLOSED_MARKER);
			}
		} else {
			throw new IOException(" "
					+ ServiceLog.getResource("NOT_CONNECTED_OR_CLOSED") + " ");
		}
	}

	/**
	 * Connects this VectorPipedInputStream to an ServiceToServicePipedOutputStream.
	 * @param out ServiceToServicePipedOutputStream
	 * @throws IOException
	 */
	public void connect(ServiceToServicePipedOutputStream out)
			throws IOException {
		// Connected is set before calling back into the output stream, so its reverse
		// connect(this) ends at the pipe == out check instead of looping.
		if (connected) {
			if (pipe == null || pipe == out) {
				return;
			} else {
				throw new IOException(" "
						+ ServiceLog.getResource("ALREADY_CONNECTED") + " ");
			}
		} else {
			if (out != null) {
				pipe = (ServiceToServicePipedOutputStream) out;
				queue = new LinkedBlockingQueue();
				connected = true;
				((ServiceToServicePipedOutputStream) pipe).connect(this);
			} else {
				throw new IOException(ServiceLog
						.getResource("NEWSTSPOUTS_NULL"));
			}
		}
	}

	/**
	 * 
	 * @return String destinationServiceId
	 */
	public String getDestinationServiceId() {
		return destinationServiceId;
	}

	/**
	 * 
	 * @return String name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return String sourceServiceId
	 */
	public String getSourceServiceId() {
		return sourceServiceId;
	}

	/**
	 * If this is not connected or closed an IOException is thrown.
	 * @param obj
	 * @throws IOException
	 */
	protected void enqueue(Object obj) throws IOException {
		if ((isConnected()) && (!isClosed())) {
			// Null objects are dropped silently, since LinkedBlockingQueue refuses null. The queue
			// is unbounded, so a writer never waits.
			if (obj != null) {
				queue.add(obj);
			}
		} else {
			throw new IOException(" "
					+ ServiceLog.getResource("NOT_CONNECTED_OR_CLOSED") + " ");
		}
	}

	/**
	 * Check if VectorPipedInputStream is closed. 
	 * @return isClosed boolean
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Check if VectorPipedInputStream is connected. 
	 * @return isConnected boolean
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Blocks until a not-null Object is in the queue and returns it.
	 * Throws an InterruptedIOException when interrupted.
	 * @return obj Object
	 * @throws InterruptedIOException
	 */
	private Object takeNext() throws InterruptedIOException {
		Object obj = null;
		LinkedBlockingQueue q = queue;
		try {
			// Blocks with no timeout until an object arrives. take() clears the thread's interrupt
			// status when it throws, and it is not set again here.
			do {
				obj = q.take();
			} while (obj == null);
			if (obj == CLOSED_MARKER) {
				q.add(CLOSED_MARKER);
				throw new InterruptedIOException(ServiceLog.getResource("NOT_CONNECTED_OR_CLOSED"));
			}
		} catch (InterruptedException e) {
			throw interruptException;
		}
		return obj;
	}

	/**
	 * Reads the first not-null Object in the queue if this object is connected 
	 * and not closed. Throws an IOException otherwise.
	 * @return the next object
	 */
	public Object readObject() {
		// IOException and InterruptedIOException leave this method undeclared through sneakyThrow.
		try {
			if (isConnected() && !isClosed()) {
				return takeNext();
			} else {
				throw new IOException(ServiceLog.getResource("NOT_CONNECTED_OR_CLOSED"));
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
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

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the original throwable leave unchanged. The RuntimeException
		// return type only lets callers write "throw sneakyThrow(x)".
		throw (T) thrown;
	}
}
