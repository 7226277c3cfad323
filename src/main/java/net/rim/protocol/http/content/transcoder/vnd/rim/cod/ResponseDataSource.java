/*
 * Adapts an HttpResponse to the javax.activation DataSource interface, so the response body can be
 * read as a stream under a content type fixed at construction. It is read-only: getOutputStream
 * always throws.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * The implementation of <code>javax.activation.DataSource</code>
 * *
 */
class ResponseDataSource implements DataSource {

    final String contentType;
    final HttpResponse response;
    final CodTranscoder owner;

    /**
     * @param owner
     * @param contentType
     * @param base
     */
    ResponseDataSource(CodTranscoder owner, String contentType,
            HttpResponse base) {
        this.owner = owner;
        this.contentType = contentType;
        this.response = base;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.activation.DataSource#getContentType()
     */
    public String getContentType() {
        return contentType;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.activation.DataSource#getInputStream()
     */
    public InputStream getInputStream() {
        // Each call wraps the body in a new stream, so every reader starts at byte 0. The body is
        // fetched at call time, not at construction.
        return new ByteArrayInputStream(response.getContent());
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.activation.DataSource#getName()
     */
    public String getName() {
        // The same fixed name is returned for every response.
        return "drm";
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.activation.DataSource#getOutputStream()
     */
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("Not supported");
    }
}
