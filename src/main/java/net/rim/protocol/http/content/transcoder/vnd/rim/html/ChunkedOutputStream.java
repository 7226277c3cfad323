package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ChunkedOutputStream extends BufferedOutputStream {
    private static final int CHUNK_SIZE = 8192;

    public ChunkedOutputStream(final OutputStream out) {
        super(out, CHUNK_SIZE);
    }

    @Override
    public void write(final byte[] buf, final int pos, final int len) throws IOException {
        // Only the first CHUNK_SIZE bytes are bounded here. Any remainder goes to BufferedOutputStream
        // in one call, which may write it straight through to the underlying stream.
        final int firstLen = Math.min(len, CHUNK_SIZE);
        super.write(buf, pos, firstLen);
        if (super.count >= CHUNK_SIZE) {
            this.flush();
        }
        final int restPos = pos + firstLen;
        final int restLen = len - firstLen;
        if (restLen > 0) {
            super.write(buf, restPos, restLen);
        }
    }
}
