package net.rim.http;

import java.util.List;
import java.util.Set;

import net.rim.utility.buffer2.DataTransfer;

/**
 * A basic response serializes only its status line and
 * headers and may carry an attached buffer.
 */
public class BasicResponse extends HttpResponse2 implements BufferSource {
    /**
     * Set only through setBuffer(); isSecure() reports whether it is non-null.
     */
    DataTransfer extra;

    /**
     * Constructs a basic response
     */
    BasicResponse() {
    }

    /**
     * Serializes the status line and the headers
     * without the body.
     * 
     * @return the header bytes
     */
    @Override
    public byte[] toByteArray() {
        // Only the status line and headers are written. Unlike HttpResponse2.toByteArray(), no
        // body bytes are appended.
        StringBuilder builder = new StringBuilder();
        // Example: HTTP/1.1, 404 and "Not Found" give the first line "HTTP/1.1 404 Not Found"
        // followed by CRLF.
        builder.append(getHttpVersion());
        builder.append(' ');
        builder.append(String.valueOf(getStatusCode()));
        builder.append(' ');
        builder.append(getStatusDescription());
        builder.append("\r\n");

        HttpHeaders headers = getHeaders();
        // Names keep the case they were first added with, and getHeaders() looks them up
        // case-insensitively. Each value is written as its own "Name: value" line.
        for (String header : (Set<String>) headers.getHeaderNames()) {
            // append multiple variable format
            for (String entry : (List<String>) headers.getHeaders(header)) {
                builder.append(header);
                builder.append(": ");
                builder.append(entry);
                builder.append("\r\n");
            }
        }

        // always end with carriage return
        builder.append("\r\n");

        // capture header bytes
        return builder.toString().getBytes();
    }

    /**
     * Determines if a buffer is attached to this
     * message. Use with caution, this
     * is an advanced operation.
     * 
     * @return true if there is a buffer attached
     */
    @Override
    public boolean isSecure() {
        return extra != null;
    }

    /**
     * A buffer can be attached. Use with caution,
     * this is an advanced operation.
     * 
     * @param extra the buffer to attach
     */
    @Override
    public void setBuffer(DataTransfer extra) {
        this.extra = extra;
    }

    /**
     * Retrieves the buffer attached to this
     * message.
     * 
     * @return the buffer or null
     */
    @Override
    public DataTransfer getBuffer() {
        return extra;
    }
}
