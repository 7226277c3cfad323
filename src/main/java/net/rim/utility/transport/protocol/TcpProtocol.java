package net.rim.utility.transport.protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.rim.shared.SharedLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * A protocol implementation that uses a TCP socket with buffered data streams.
 */
public class TcpProtocol implements Protocol2 {

    // Attributes :
    /** Input stream for data */
    protected DataInputStream inputStream = null;
    /** Output stream for data */
    protected DataOutputStream outputStream = null;
    /** True if the connection is alive */
    protected boolean connected;
    /** The host name or IP address that will be connected to */
    protected String host;
    /** The socket used to connect to the host. */
    protected Socket socket;
    /** The port to connect to on the remote host. */
    protected int port;

    // Methods :
    /**
     * @see Protocol2#getType()
     */
    public String getType() {
        return TCP_TYPE;
    }

    /**
     * @see Protocol2#isSecure()
     */
    public boolean isSecure() {
        return false;
    }

    /**
     * @see Protocol2#appendLogAttributes(PaneLogAttribute)
     */
    public void appendLogAttributes(PaneLogAttribute logAttribute) {
        logAttribute.appendPair("PROTOCOL:", this.getType());
        logAttribute.appendPair("PARAMETERS", "[" + this.getHostAddress() + ':' + this.getPortNumber() + "]");
    }

    /**
     * @see Protocol2#setSocket(java.lang.Object)
     */
    public void setSocket(Object socket) throws IOException {
        try {
            // A non-Socket argument throws ClassCastException, which is reported as IOException.
            this.socket = (Socket) socket;
        } catch (Throwable e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * @see Protocol2#connect()
     */
    public void connect() throws IOException {
        // Check If Already Connected :
        if (this.isConnected()) {
            // connect works once until disconnect clears the flag.
            throw new IOException(SharedLogger.getResource("ALREADY_CONNECTED_2"));
        }

        // Connecting :
        try {
            // Cretaing Socket :
            if (this.socket == null) {
                // A socket passed to setSocket is used as is. Otherwise a new one is opened here
                // and connects immediately.
                this.socket = new Socket(this.host, this.port);
            }
            // Configuring :
            this.socket.setTcpNoDelay(false);
            // Milliseconds truncated to int; values above Integer.MAX_VALUE wrap. 0, the default,
            // means reads block without limit.
            this.socket.setSoTimeout((int) this.getTimeOut());
            this.socket.setKeepAlive(true);
            // Buffered Streams :
            this.inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            // Output is buffered, so callers must flush for data to reach the socket.
            this.outputStream = new DataOutputStream(new BufferedOutputStream(socket
                        .getOutputStream()));
            // Setting State to Connected :
            this.setConnected(true);
        } catch (IOException e) {
            // Re-Throwing With Current Stack Trace :
            e.fillInStackTrace();
            throw e;
        } catch (Throwable e) {
            // Re-Throwing :
            throw new IOException(e.toString());
        }
    }

    /**
     * @see Protocol2#disconnect()
     */
    public synchronized void disconnect() throws IOException {
        // Fields are nulled, so a repeated disconnect is harmless and a later connect opens a new
        // socket.
        try {
            if (this.outputStream != null) {
                this.outputStream.close();
            }
        } finally {
            this.outputStream = null;
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
            } finally {
                this.inputStream = null;
                try {
                    // Closing Socket :
                    if (this.socket != null) {
                        this.socket.close();
                    }
                } finally {
                    this.socket = null;
                    // Connected State :
                    this.setConnected(false);
                }
            }
        }
    }

    public DataInputStream getDataInputStream() {
        return this.inputStream;
    }

    public DataOutputStream getDataOutputStream() {
        return this.outputStream;
    }

    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Set if this connection is or is not connected.
     */
    protected void setConnected(boolean isConnected) {
        this.connected = isConnected;
    }

    // Object :
    /**
     * @see Object#toString()
     */
    public String toString() {
        PaneLogAttribute pla = new PaneLogAttribute();
        appendLogAttributes(pla);
        return pla.toString();
    }

    /**
     * Get the host address for this connection (may be a URL).
     */
    public String getHostAddress() {
        return this.host;
    }

    /**
     * Get the port this connection operates on
     */
    public int getPortNumber() {
        return this.port;
    }

    /**
     * Set the host address for this connection (may be a URL).
     */
    public void setHostAddress(String hostAddress) {
        this.host = hostAddress;
    }

    /**
     * Set the port this connection operates on
     */
    public void setPortNumber(int portNumber) {
        this.port = portNumber;
    }

    /**
     * Milliseconds; 0 means no read timeout.
     */
    private long timeOut = 0;

    public long getTimeOut() {
        return this.timeOut;
    }

    public void setTimeOut(long in_timeOut) {
        this.timeOut = in_timeOut;

    }
}
