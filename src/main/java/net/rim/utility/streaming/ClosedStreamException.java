/*
 * An IOException subtype, so callers can catch the closed case apart from other I/O failures.
 */
package net.rim.utility.streaming;

import java.io.IOException;

/**
 * Thrown when a piped stream is written after it was closed.
 */
public class ClosedStreamException extends IOException {

    private static final long serialVersionUID = 1L;

    public ClosedStreamException() {
        super("Stream closed");
    }
}
