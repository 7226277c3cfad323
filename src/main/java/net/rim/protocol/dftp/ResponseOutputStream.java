package net.rim.protocol.dftp;

import java.io.IOException;
import java.io.OutputStream;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.xml.XmlNormalizer;

/**
 * An {@link OutputStream} that writes the response body.
 */
final class ResponseOutputStream extends OutputStream {
    final DftpRequest owner;

    /** Content buffer used to keep the response for logging. */
    private ExpandableBuffer buffer;
    
    /** Flag indicates that the response should be logged. */
    private final boolean logEnabled;
    
    ResponseOutputStream(DftpRequest owner, String contentType) {
        this.owner = owner;
        // The body is captured only in verbose mode with info logging on and the content type
        // text/xml, so other responses are not held in memory.
        this.logEnabled = owner.verbose &&
            SharedLogger.isEnabled(LogService.LEVEL_DEBUG) && 
            DftpRequest.isXmlType(contentType);
    }
    
    /**
     * Writes <code>content</code> to the underlying output stream.
     * 
     * @param content
     *            The content string.
     * @throws IOException
     *             Thrown for socket errors.
     */
    public final void write(String content) throws IOException {
        // Bypasses the log buffer, so the status line and headers written here never appear in the
        // logged body.
        owner.output.write(content.getBytes("UTF-8"));
    }

    /**
     * Data goes to the connection first, then a copy to the log buffer, which is created on the
     * first write.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        owner.output.write(b, off, len);
        if (logEnabled) {
            if (buffer == null) {
                buffer = new ExpandableBuffer();                
            }
            buffer.write(b, off, len);
        }
    }

    @Override
    public void write(int b) throws IOException {
        owner.output.write(b);
        if (logEnabled) {
            if (buffer == null) {
                buffer = new ExpandableBuffer();                
            }
            buffer.writeByte((byte) b);
        }
    }

    @Override
    public void flush() throws IOException {
        owner.output.flush();
    }

    @Override
    public void close() throws IOException {
        // Flushes but does not close the owner's stream.
        owner.output.flush();
        
        String content = null;
        if (logEnabled && buffer != null) {               
            // Decoded with the platform default charset.
            String xml = new String(buffer.array(), 0, buffer.size());
            content = XmlNormalizer.normalize(xml);
        }
        // Always logs the response, with null content when the body was not captured.
        owner.logResponse(content);
    }
}
