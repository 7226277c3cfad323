/*
 * An input stream that never yields data. Each read reports the stored IOException to the owning
 * TranscoderAdapter and then throws it.
 */
package net.rim.protocol.dftp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stands for content that could not be opened: every read records the cause with the adapter
 * and throws it.
 */
final class FailingInputStream extends InputStream {
    private final TranscoderAdapter owner;

    private final IOException cause;

    FailingInputStream(final TranscoderAdapter owner, final IOException cause) {
        this.owner = owner;
        this.cause = cause;
    }

    @Override
    public int read() throws IOException {
        // Recording before throwing lets the adapter report the failure even if the transcoder
        // catches the exception and carries on.
        owner.handleException(cause);
        throw cause;
    }
}
