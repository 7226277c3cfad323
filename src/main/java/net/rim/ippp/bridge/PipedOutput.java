package net.rim.ippp.bridge;

import java.io.IOException;

import net.rim.ippp.proxy.core.bridge.logging.ProxyLogger;

/**
 * This class implements the output end of a single channel in the pipe setup
 */

public class PipedOutput {
    // a unique name given to this vectornode, for reference in debugging
	private String name;
    // Vectorpipednode to which this is attached
	private PipedInput input;
    // true if this pipe has been connected to a vectorpipednode
	private boolean connected;
    // true if it is closed
	private boolean closed;
	private String peerName;
	private String description;

    public PipedOutput() {
    }

    /**
     * the corresponding vpis is to be created and connected to this vpos by using connect().
     *
     * @param name
     */
    public PipedOutput(String name) throws IOException {
        // Starts unconnected, so write and close throw until connect is called.
        this.setName(name);
    }

    /**
     * only the vpos is created and is connected to the passed vpis object.
     *
     * @param name
     */
    public PipedOutput(PipedInput input, String name) throws IOException {
        this(name);
        this.connect(input);
    }

    /**
     * closes this stream
     */
    public void close() throws IOException {
        // Only marks this end closed; the input end stays open and keeps its queued objects.
        // Closing again while connected does not throw.
        if (connected) {
            closed = true;
        } else {
            throw new IOException(" The VectorePipedOutputStream["
                + getName()
                + "] "
                + ProxyLogger.encodeKey("NOT_CONNECTED")
                + " ");
        }
    }

    /**
     * connects this output end to the given input end
     *
     * @param pis the input end to connect to
     */
    public void connect(PipedInput pis) throws IOException, NullPointerException {
        // input and connected are set before input.connect(this), so the peer's call back into
        // this method finds it connected to the same input and returns.
        if (!connected) {
            // A null input is reported as NullPointerException, not IOException.
            if (pis == null) {
                throw new NullPointerException(" " + ProxyLogger.encodeKey("VPINS_NULL") + " ");
            }
            input = pis;
            setConnected(true);
            input.connect(this);
        } else if (input != pis) {
            throw new IOException("ServiceToServicePipedInputStream["
                + getName()
                + "] "
                + ProxyLogger.encodeKey("IS_ALREADY_CONNECTED")
                + " VectorPipedInputStream["
                + pis.getName()
                + "]");
        }
    }

    /**
     * gets the name of-the vpis to which this vos is connected
     *
     * @return the name of the vpis to which this vos is connected
     */
	public String getPeerName() {
		return peerName;
	}

    /**
     * gets the name of this vos
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

	public String getDescription()
	{
		return description;
	}

    /**
     * checks whether the vector has been closed
     *
     * @return boolean
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * checks whether the stream has been connected
     *
     * @return boolean
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * sets the closed flag to the passed value
     *
     * @param newValue
     */
    public void setClosed(boolean newValue) {
        closed = newValue;
    }

    /**
     * sets the connected flag to the passed value
     *
     * @param newValue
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
     * set the name of this VectorPiedOutputStream
     *
     * @param newValue
     */
    public void setName(String newValue) {
        name = newValue;
    }

	public void setDescription(String descr) {
		description = descr;
	}

    /**
     * passes the object on to the connected input end
     *
     * @param obj object to be written; null is ignored
     */
	public void write(Object obj) throws IOException {
		// Hands the object straight to the peer's queue without blocking. The peer's own state
		// checks can still throw after this end's checks pass.
		if (isConnected() && !isClosed()) {
			if (obj != null) {
				input.write(obj);
			}
        } else {
            throw new IOException(" " + ProxyLogger.encodeKey("NOT_CONNECTED_OR_CLOSED") + " ");
        }
    }
}
