package net.rim.protocol.dftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.file.NetworkFile;

/**
 * Implements simple Content interface backed by file returned by network
 * provider's layer.
 */
final class NetworkFileContent extends Content {
    /**
     * File that is used as data source.
     */
    private final NetworkFile file;

    /**
     * Creates new instance of file content from provided {@link NetworkFile}.
     * 
     * @param mimeType
     *            the MIME type of content
     * @param file
     *            the file used as data source
     */
    NetworkFileContent(final String mimeType, final NetworkFile file) {
        super();
        this.file = file;
        setMimeType(mimeType);
    }

    /**
     * @see net.rim.protocol.dftp.Content#getContentLength()
     */
    @Override
    public int getContentLength() {
        return (int) file.fileSize();
    }

    /**
     * @see net.rim.protocol.dftp.Content#openInputStream()
     */
    @Override
    public InputStream openInputStream() throws IOException {
        return file.openInputStream();
    }

    /**
     * @see net.rim.protocol.dftp.Content#writeTo(java.io.OutputStream)
     */
    @Override
    public void writeTo(final OutputStream os) throws IOException {
        final InputStream is = file.openInputStream();
        // An empty buffer would make read() return 0 forever
        final int length = getContentLength();
        // The buffer never exceeds 4096 bytes. For example, a length of 100 gives 100 bytes, 10000
        // gives 4096, and 0 or a negative size falls back to 4096.
        byte[] bulk = new byte[length > 0 ? Math.min(length, 4096) : 4096];
        int read = -1;

        // Copies until end of stream, so the bytes written follow the stream rather than
        // getContentLength().
        try {
            while ((read = is.read(bulk)) != -1) {
                os.write(bulk, 0, read);
            }
        } finally {
            is.close();
        }
    }
}
