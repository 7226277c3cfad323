package net.rim.protocol.iplayer.connection2;

import java.io.IOException;

/**
 * This interface is for controlling IPPP connection. Especially for processing
 * the incoming and outgoing data, handling the error and the time out. Should
 * be implemented.
 */
public interface Connection2 {
    
    /**
     * This is for allowing the lower layer to close the connection abnormally.
     */
    public void close() throws IOException;

    /**
     * Gets the port to which the connection is connected.
     * @return The port.
     */
    public int getPort();
    
    /**
     * Gets the unique device id for the PIM device who started this connection.
     * @return The device id.
     */
    public String getDeviceIdentificationString();

    /**
     * This is for notifying the lower layer with an error occurred within the
     * tunneling protocol. The semantics of the error are described by the
     * application running on the protocol layer.
     * @param exception Exception to be passed to the lower layer
     */
    public void handleError(IOException exception);

    /**
     * This is for marking the connection with priority for sending. When a
     * connection is marked as priority, the associated packet will be
     * prioritized in the queue. The result is that the packet with priority
     * will always be sent before the packet without priority.
     * @param priority The priority.
     */
    public void setPriority(boolean priority);
    
    /**
     * This is for asking the connection whether it is a priority connection or not.
     * If yes, the associated packet will be prioritized in the queue. The result
     * is that the packet with priority will always be sent before the packet
     * without priority.
     * @return true if the connection is marked as priority connection.
     */
    public boolean isPriority();

    /**
     * This is for setting the timeout for the transmission between pipe and queue.
     * @param timeOut The timeout
     */
    public void setTimeOut(long timeOut);
    
    /**
     * Returns the timeout for the transmission between pipe and queue.
     * @return The timeout.
     */
    public long getTimeOut();
    
}
