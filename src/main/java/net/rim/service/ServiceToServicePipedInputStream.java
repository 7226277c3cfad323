package net.rim.service;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.rim.service.support.ServiceLogger;

/**
 *	Receives objects from a corresponding
 *	<code>ServiceToServicePipedOutputStream</code>.
 *	<P>
 */
public class ServiceToServicePipedInputStream {

/**
 * The one shared instance is thrown for every interrupted read, so its stack trace is the one
 * captured when this class was initialized, not where the read was interrupted.
 */
private static final InterruptedIOException interruptedException;

static {
	interruptedException = new InterruptedIOException();
}

/**
*	This field is true if this stream has been closed; otherwise it is false
*/
private boolean closed;
/**
*	The queue
*/
private BlockingQueue queue;
/**
*	This field is true if connected; otherwise it is false
*/
private boolean connected;
private String name;
/**
*	The <code>ServiceToServicePipedOutputStream</code> that this stream is connected to
*/
private ServiceToServicePipedOutputStream pipedOutput;
/**
 * The destination of this pipe (downstream service of the pipe.)
 */
private String destinationServiceId;
/**
 * The source of this pipe (upstream service of the pipe.)
 */
private String sourceServiceId;

	public ServiceToServicePipedInputStream() {
		// default constructor
	}

	public ServiceToServicePipedInputStream(String name) {
		setName(name);
		setConnected(false);
	}

	/**
	 * Connecting here also connects the output side back to this stream, so both ends are linked
	 * once construction finishes.
	 */
	public ServiceToServicePipedInputStream(ServiceToServicePipedOutputStream newSTSPOutS, String name) throws IOException {
		this(name);
		connect(newSTSPOutS);
	}

	/**
	 * Closes this stream.
	 */
	public void close() throws IOException {
		// A second close throws, and so does closing a stream that was never connected.
		if (!isConnected() || isClosed()) {
			throw new IOException(" " + ServiceLogger.getResource("NOT_CONNECTED_OR_CLOSED") + " ");
		}
		setConnected(false);
		setClosed(true);
		// Dropping the queue discards any objects not yet read.
		queue = null;
	}

	/**
	 * Connects this stream to the indicated <code>ServiceToServicePipedOutputStream</code>
	 */
	public void connect(ServiceToServicePipedOutputStream stsPOutS) throws IOException {
		if (!connected) {
			if (stsPOutS == null) {
				throw new IOException(ServiceLogger.getResource("NEWSTSPOUTS_NULL"));
			} else {
				// connected is set before the call into the output stream. When that stream calls
				// connect(this) back, the else branch sees the same partner and returns instead of
				// recursing.
				pipedOutput = stsPOutS;
				queue = new LinkedBlockingQueue();
				connected = true;
				pipedOutput.connect(this);
			}
		} else {
			// Reconnecting to the same output stream does nothing; only a different one is
			// refused.
			if (pipedOutput != null && pipedOutput != stsPOutS) {
				throw new IOException(" " + ServiceLogger.getResource("ALREADY_CONNECTED") + " ");
			}
		}
	}

	/**
	* 	Returns the destination (downstream) of the service.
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
	 * Returns the source (upstream) of the service.
	 */
	public String getSourceServiceId() {
		return sourceServiceId;
	}

	/**
	 *	Takes the object (element) and puts it into the current <code>ServiceToServicePipedInputStream</code> queue.
	 *	The element is added to the END of the element list.
	 */
	protected void enqueue(Object element) throws IOException {
		if (isConnected() && !isClosed()) {
			// Null elements are dropped silently. The queue was created with no capacity bound, so
			// add does not block.
			if (element != null) {
				// add the object (element) to the queue.
				queue.add(element);
			}
		} else {
			throw new IOException(" " + ServiceLogger.getResource("NOT_CONNECTED_OR_CLOSED") + " ");
		}
	}

	/**
	 * Returns true if this stream has been closed; otherwise, returns false.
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
	 * Catching InterruptedException clears the thread's interrupt flag; the caller learns of the
	 * interruption only through the InterruptedIOException.
	 */
	private Object takeNextObject() throws InterruptedIOException {
		Object object = null;

		try {
			// LinkedBlockingQueue never holds null, so the first take that returns ends the loop.
			do {
				// Block until data is available and then remove it from the beginning of the queue
				object = queue.take();
			} while (object == null);

			// Return the object read
			return object;

		} catch (InterruptedException e) {
			throw interruptedException;
		}
	}

	/**
	 * Blocks until the next object in the stream is available and returns it.
	 * Throws an <code>IOException</code> if the stream is not connected or is closed.
	 */
	public Object readObject() {
		try {
			if (!isConnected() || isClosed()) {
				throw new IOException(ServiceLogger.getResource("NOT_CONNECTED_OR_CLOSED"));
			}
			return takeNextObject();
		} catch (Throwable thrown) {
			// Lets the checked IOException reach the caller although readObject declares none.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Sets the value of closed 
	 */
	public void setClosed(boolean newClosed) {
		closed = newClosed;
	}

	/**
	 * Sets or changes the connected status
	 */
	public void setConnected(boolean newBoo) {
		connected = newBoo;
	}

	/**
	 *	Sets the destination (downstream) of the service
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
	 * Rethrows the given throwable without requiring it to be declared.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable is rethrown unchanged. The
		// RuntimeException return type only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}
}
