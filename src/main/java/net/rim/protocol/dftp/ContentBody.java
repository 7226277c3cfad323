package net.rim.protocol.dftp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * In-memory implementation of a DFTP content.
 */
final class ContentBody extends Content {
    private final byte[] content;

    /**
     * Constructor.
     * 
     * @param mimeType MIME type
     * @param content body
     */
    ContentBody(String mimeType, byte[] content) {
        // The array is kept as given, not copied.
        this.content = content;
        setMimeType(mimeType);
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.Content#getContentLength()
     */
    @Override
    public int getContentLength() {
        // Uses the array length directly; unlike openInputStream, there is no null check here.
        return content.length;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.Content#openInputStream()
     */
    @Override
    public InputStream openInputStream() throws IOException {
        // Null content is reported through the IOException this method declares.
        if (content == null) {
            throw new IOException("Null content");
        }
        // The stream reads the same array, so later changes to it show through.
        return new ByteArrayInputStream(content);
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.Content#writeTo(java.io.OutputStream)
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Writes the whole array in one call and leaves flushing and closing to the caller.
        out.write(content);
    }
}
