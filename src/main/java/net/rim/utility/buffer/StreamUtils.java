/*
 * Static stream helpers; the private constructor prevents instances.
 */
package net.rim.utility.buffer;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Closes a stream or channel in a finally block: null is allowed and an IOException from
     * close is dropped, so it never hides the exception that ended the block.
     */
    public static void close(Closeable closeable) {
        // Accepting null lets a finally block close a stream even when opening it threw before
        // assignment.
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a RuntimeException from close still propagates.
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
