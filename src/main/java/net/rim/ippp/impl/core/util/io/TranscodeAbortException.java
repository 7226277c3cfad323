/*
 * As an IOException it passes through I/O method signatures and can be caught apart from other I/O
 * failures.
 */
package net.rim.ippp.impl.core.util.io;

import java.io.IOException;

/**
 * A transcoding that was given up on purpose (e.g. its device went away); callers end it quietly.
 */
public class TranscodeAbortException extends IOException {

    public TranscodeAbortException(String message) {
        super(message);
    }
}
