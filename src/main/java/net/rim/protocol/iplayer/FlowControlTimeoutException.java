/*
 * An IOException subtype, so ordinary I/O error handling catches it; it carries only a message.
 */
package net.rim.protocol.iplayer;

import java.io.IOException;

/**
 * A connection whose device did not open its flow control window again in time.
 */
public class FlowControlTimeoutException extends IOException {

    public FlowControlTimeoutException(String message) {
        super(message);
    }
}
