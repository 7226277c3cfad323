/*
 * An output stream that accepts no data. Each write reports the stored IOException to the owning
 * TranscoderAdapter and then throws it.
 */
package net.rim.protocol.dftp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands for an output buffer that could not be opened: every write records the cause with the
 * adapter and throws it.
 */
final class FailingOutputStream extends OutputStream {
    private final TranscoderAdapter owner;

    private final IOException cause;

    FailingOutputStream(final TranscoderAdapter owner, final IOException cause) {
        this.owner = owner;
        this.cause = cause;
    }

    @Override
    public void write(int b) throws IOException {
        // Recording before throwing lets the adapter report the failure even if the transcoder
        // catches the exception and carries on.
        owner.handleException(cause);
        throw cause;
    }
}
