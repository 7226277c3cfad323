package net.rim.protocol.iplayer;

import java.io.IOException;

/**
 * An IP Layer exception
 */
public class IPLayerException extends IOException {  
    /**
     * Constructs a new <code>IPLayerException</code> with the
     * specified detail message. 
     *
     * @param message the detail message
     */
    public IPLayerException(String message) {
        // Being an IOException, it travels through any method that already declares IOException.
        super(message);
    }
}
