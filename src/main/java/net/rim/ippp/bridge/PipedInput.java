package net.rim.ippp.bridge;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import net.rim.ippp.proxy.core.bridge.logging.ProxyLogger;

/**
 * This class implements the input end of a single channel in the vectorpipe setup
 */

public class PipedInput {

    // a unique name given to this vectornode, for reference in debugging
	private String name;
    // the VectorPipedOutputStream to which this Vectorpipedinputstream is attached
	private PipedOutput pipe;
    // true if a peer has been connected
	private boolean connected;
    // true if this stream is closed
	private boolean closed;
	/**
	 * Created on connect and dropped on close. Every access to it in write and takeNext holds
	 * lock.
	 */
	private ArrayList queue;
	/**
	 * One shared instance is thrown for every interrupted read. By the time it is thrown, the
	 * thread's interrupt flag has been cleared by wait.
	 */
	private static InterruptedIOException interruptedError = new InterruptedIOException();
	private Object lock = new Object();
	private String peerName;
	private String description;


    public PipedInput() {
    }

    /**
     * creates an unconnected vpis before setting the vpos to which this is connected,
     * all the instance variables which denote the connectedstreams are to be assigned
     * null values.
     *
     * @param name String The name of this Vectorpipedinputstream
     */
    public PipedInput(String name) throws IOException {
        super();
        // Starts unconnected with no queue, so read and write throw until connect is called.
        setName(name);
        setConnected(false);
    }

    /**
     * Vectorpipedinputstream connects with the specified VectorpipedOutputStream.
     * Objects written to the output end are queued in this input end.
     * The unconnected input is created first and then connected
     * by using the connect method.
     *
	 * @param source output end to which this input should be connected
     * @param name String The name of this VectorPipedInputStream
     */
    public PipedInput(PipedOutput source, String name) throws IOException {
        this(name);
       connect(source);
    }


    /**
     * Closes the current VectorPipedInputStream
     */
    public void close() throws IOException {
		// Only a connected, open end can be closed; a second close throws. Objects still queued
		// are discarded.
		if (!isConnected() || isClosed()) {
			throw new IOException(" " + ProxyLogger.encodeKey("NOT_CONNECTED_OR_CLOSED") + " ");
		}
		setConnected(false);
        setClosed(true);
		synchronized (lock) {
			queue = null;
			lock.notifyAll();
		}
    }

    /**
     * Connects this Vectorpipedinputstream to a VectorPipedOutputStream
     *
	 * @param source output end to which this stream should be connected
     */
    public void connect(PipedOutput source) throws IOException {
		// Fields are set before calling pipe.connect(this), so the peer's call back into this
		// method finds it already connected to the same source and returns without recursing.
		if (!connected) {
			if (source == null) {
				throw new IOException(ProxyLogger.encodeKey("NEWSTSPOUTS_NULL"));
			}
			this.pipe = source;
			queue = new ArrayList();
			connected = true;
			pipe.connect(this);
		}
		else if (this.pipe != null & this.pipe != source){
			throw new IOException(" " + ProxyLogger.encodeKey("ALREADY_CONNECTED") + " ");
		}
    }

	/**
	 * Method to return the name of the object on the other end of
	 * this stream.  It might return null.
	 *
	 * @return the name
	 *
	 */
	public String getPeerName() {
		return peerName;
	}

    /**
     * gets the name of the Vectorpipedinputstream
     *
     * @return String
     */
    public String getName() {
        return name;
    }

	public String getDescription()
	{
		return description;
	}

    /**
     * adds an object to the queue of this stream
     *
     * @param obj object to be queued; null is ignored
     */
	public void write(Object obj) throws IOException {
		// Called from PipedOutput.write. Null is dropped without waking anyone, and each queued
		// object wakes one waiting reader.
		if (!isConnected() || isClosed()) {
        	throw new IOException(" " + ProxyLogger.encodeKey("NOT_CONNECTED_OR_CLOSED") + " ");
        }
		if (obj != null) {
			synchronized (lock){
				if (queue == null) {
					throw new IOException(" " + ProxyLogger.encodeKey("NOT_CONNECTED_OR_CLOSED") + " ");
				}
				queue.add(obj);
				lock.notify();
			}
		}
    }

    /**
     * Returns true if this Vectorpipedinputstream has closed otherwise returns false.
     *
     * @return boolean
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Returns true if this Vectorpipedinputstream has been connected to a Vectorpipedoutputstream
     * otherwise returns false.
     *
     * @return boolean
     */
    public boolean isConnected() {
        return connected;
    }

	// blocks until an object is queued and removes it
	private Object takeNext() throws IOException {
		// Loops on the size because wait may return spuriously or another reader may have taken
		// the object first. Removing from the head keeps the order FIFO.
		Object current = null;
		try {
			synchronized (lock) {
				while (queue != null && queue.size() == 0) lock.wait();
				if (queue == null) {
					throw new IOException(ProxyLogger.encodeKey("NOT_CONNECTED_OR_CLOSED"));
				}
				current = queue.remove(0);
			}
		}
		catch (java.lang.InterruptedException ie ) {
			throw interruptedError;
		}

		return current;
	}

    /**
     * reads from the VectorPipedInputStream
     *
     * @return the next queued object
     */
	public Object read() throws IOException {
		// State is checked once before blocking; the read then waits until an object is queued
		// or the end is closed.
		if (!isConnected() || isClosed()) {
			throw new IOException(ProxyLogger.encodeKey("NOT_CONNECTED_OR_CLOSED"));
		}
		return takeNext();
    }

    /**
     * sets the closed flag to the specified value
     *
     * @param newValue boolean
     */
    public void setClosed(boolean newValue) {
        closed = newValue;
    }

    /**
     * sets the connected flag to the specified value
     *
     * @param newValue boolean
     */
    public void setConnected(boolean newValue) {
        connected = newValue;
    }

	/**
	 * sets the peer name
	 */
	public void setPeerName(String name) {
		peerName = name;
	}

    /**
     * sets the name of this stream,
     * used when this stream is created
     *
     * @param newValue String
     */
    public void setName(String newValue) {
        name = newValue;
    }

	public void setDescription(String descr) {
		description = descr;
	}
}
