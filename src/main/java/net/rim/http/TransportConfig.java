package net.rim.http;

import net.rim.transport.ConnectionSettings;
import net.rim.ssl.SslConfig;

/**
 * A transport configuration is used to override standard transport behavior.
 */
public class TransportConfig {
    // 4MB
    private static final int DEFAULT_BUFFER_SIZE = 4 * 1024 * 1024;

    // our buffer size
    private int bufferSize = DEFAULT_BUFFER_SIZE;

    // our basic transport settings
    private ConnectionSettings transport;

    // our transport security settings
    private SslConfig listener;

    /**
     * Constructs a basic config.
     */
    public TransportConfig() {
    }

    /**
     * Gets the local buffer size.
     * 
     * @return the buffer size
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Sets the local buffer size.
     * 
     * @param bufferSize the buffer size
     */
    public void setBufferSize(int bufferSize) {
        // Any int is stored without checking. The default is 4 * 1024 * 1024 = 4194304 bytes.
        this.bufferSize = bufferSize;
    }

    /**
     * Gets the transport settings.
     * 
     * @return the transport settings
     */
    public ConnectionSettings getTransport() {
        // Null until setTransport() is called.
        return transport;
    }

    /**
     * Sets the transport settings.
     * 
     * @param transport the settings
     */
    public void setTransport(ConnectionSettings transport) {
        this.transport = transport;
    }

    /**
     * Gets the transport listener.
     * 
     * @return the listener
     */
    public SslConfig getListener() {
        // Null until setListener() is called; the value held is the SslConfig.
        return listener;
    }

    /**
     * Sets the transport listener.
     * 
     * @param listener the transport listener to use
     */
    public void setListener(SslConfig listener) {
        this.listener = listener;
    }
}
