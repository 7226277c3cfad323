package net.rim.http;

import java.util.List;
import java.util.Set;

import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.TransferFactory;

/**
 * A basic request serializes only its request line and
 * headers and may carry an attached buffer.
 */
public class BasicRequest extends HttpRequest2 implements BufferSource {
    DataTransfer extra;

    /**
     * Constructs a basic request
     */
    BasicRequest() {
    }

    /**
     * Serializes the request line and the headers
     * without the body.
     * 
     * @return the header bytes
     */
    @Override
    public byte[] toByteArray() {
        StringBuilder builder = new StringBuilder();
        // The request line is getVersion(), a space, the request URI, a space, then the HTTP
        // version, ending in CRLF.
        builder.append(getVersion());
        builder.append(' ');
        // String.valueOf writes "null" for a missing request URI instead of throwing.
        builder.append(String.valueOf(getRequestUri()));
        builder.append(' ');
        builder.append(getHttpVersion());
        builder.append("\r\n");

        // append headers regardless
        HttpHeaders headers = getHeaders();
        for (String header : (Set<String>) headers.getHeaderNames()) {
            // append multiple variable format
            for (String entry : (List<String>) headers.getHeaders(header)) {
                builder.append(header);
                // spaceAfterColon chooses between "Name:value" and "Name: value"; responses always
                // use the spaced form.
                builder.append(":");

                // add space bar?
                if (spaceAfterColon)
                    builder.append(" ");

                // add data
                builder.append(entry);

                // end line with carriage return
                builder.append("\r\n");
            }
        }

        // always end with carriage return
        builder.append("\r\n");

        // capture header bytes
        return builder.toString().getBytes();
    }

    /**
     * Copies from another request; when that request is a basic
     * request, the body is placed in a newly attached buffer.
     */
    @Override
    public void copyFrom(HttpRequest2 request) {
        // The base copy runs first, so getBody() below reads whatever that copy left on this
        // request.
        super.copyFrom(request);

        // do we have something to process ?
        if (request != null && request instanceof BasicRequest) {
            // provide new buffer with content
            byte[] body = getBody();

            // is there anything to cache
            if (body != null) {
                // Only a BasicRequest source with a non-null body gets a new buffer. Otherwise any
                // buffer already attached stays as it was.
                DataTransfer buffer = new DataTransfer();
                TransferFactory.pump(Buffers.wrap(body), buffer);
                setBuffer(buffer);
            }
        }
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
}
