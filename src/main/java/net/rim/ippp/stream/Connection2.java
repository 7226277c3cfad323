package net.rim.ippp.stream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The interface to a connection that is capable of sending and receiving
 * coded exceptions
 */
public interface Connection2
{

    /**
     * Close the connection.
     * @throws IOException I/O error trying to close the connection.
     */
    public void close() throws IOException;

    /**
     * Get the DataInputStream of the connection.
     * @return the DataInputStream of this connection.
     */
    public DataInputStream getDataInput();

    /**
     * Get the DataOutputStream of the connection.
     * @return the DataOutputStream of this connection.
     */
    public DataOutputStream getDataOutput();

    /**
     * Get the ID of the connection.
     * @return the ID of the connection.
     */
    public int getId();

    /**
     * Get the name of the connection.
     * @return the name of the connection.
     */
    public String getName();

    /**
     * Return the value of the timeout associated with this connection.  This is in
     * milliseconds.  0 is returned if there is no timeout.
     * @return The timeout associated with this connection.
     */
    public long getTimeout();

    /**
     * Handle a coded exception by writing it to the appropriate data source.
     * @param ex a coded exception
     * @throws IOException an I/O error occurred, or invalid or unsupported coded error.
     */
    public void handleError(IOException ex) throws IOException;

    /**
     * Indicates the connection has been disconnected.
     */
    public boolean isDisconnected();

    /**
     * Sets the connection has been disconnected.
     * @param disconnected 
     */
    public void setDisconnected(boolean disconnected);

    /**
     * Set the timeout associated with this connection, must be in milliseconds.
     * 0 is taken to mean that there is no timeout.
     * @param timeout The timeout associated with this connection.
     */
    public void setTimeout(long timeout);

}
