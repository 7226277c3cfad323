/*
 * HttpResponse that can be filled over several reads, so that HttpDecoder can feed it one network
 * buffer after another. receiveContent reads only the bytes the Content-Length header still needs,
 * appends them to the body kept in the transaction's "TranContent" attribute, and sets
 * contentComplete once the stored length equals the declared one. With no Content-Length the
 * response never becomes complete here, and HttpDecoder's finishDecode emits it when the
 * connection closes.
 */
package net.rim.ippp.im.cwa.session;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import javax.servlet.http.HttpServletResponse;

import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

public class ProxyHttpResponse extends HttpResponse {

    /*
     * Whether all expected content has been received
     */
    private boolean contentComplete;

    /*
     * Default constructor
     */
    public ProxyHttpResponse() {
        super();
    }

    /*
     * Constructor
     */
    public ProxyHttpResponse(InputStream in) throws IOException {
        super(in);
    }

    /*
     * Constructor
     */
    public ProxyHttpResponse(InputStream in, boolean postResponse) throws IOException {
        super(in, postResponse);
    }

    /*
     * Constructor
     */
    public ProxyHttpResponse(Socket socket) throws Exception {
        super(socket);
    }

    /*
     * Constructor
     */
    public ProxyHttpResponse(Socket socket, boolean postResponse) throws IOException {
        super(socket, postResponse);
    }

    /*
     * Constructor
     */
    public ProxyHttpResponse(HttpServletResponse response) {
        super(response);
    }

    /*
     * Copy constructor
     */
    public ProxyHttpResponse(HttpResponse source) {
        super(source);
    }

    /**
     * Continuation entry point for HttpDecoder; it goes through the overridden receiveContent
     * below.
     */
    public void readContentFrom(InputStream in) throws IOException {
        receiveContent(in);
    }

    /**
     * With no body stored yet, the given array is stored as it is; otherwise a new array holds the
     * old bytes and then the new ones. For example, 4 stored bytes plus 3 new ones give a 7-byte
     * body.
     */
    public void appendContent(byte[] bytes) {
        byte[] content = getContent();
        if (content == null) {
            transaction.setAttribute("TranContent", bytes);
            return;
        }
        // Resultant array
        byte[] c = new byte[content.length + bytes.length];
        // Append content
        System.arraycopy(content, 0, c, 0, content.length);
        // Append present set of bytes
        System.arraycopy(bytes, 0, c, content.length, bytes.length);
        transaction.setAttribute("TranContent", c);
    }

    /*
     * Override receiveContent
     */
    @Override
    public void receiveContent(InputStream in) throws IOException {

        // A response that should carry no body is complete at once.
        if (!shouldHaveContent()) {
            contentComplete = true;
            return;
        }

        byte[] partialContent = null;
        HttpHeader lengthHeader = getHeader("Content-Length");
        if (lengthHeader != null) {
            int contentLength = lengthHeader.getValueAsInt();
            if (contentLength >= 0) {
                byte[] stored = getContent();
                int received = (stored == null) ? 0 : stored.length;
                // Asks only for the bytes still missing: with a Content-Length of 10 and 6 stored,
                // it reads 4.
                partialContent = ProtocolUtilities.receiveContentLengthBytes(in, contentLength - received);
                appendContent(partialContent);
                // Requires exact equality, so a short read leaves the response pending for the
                // next buffer.
                contentComplete = (contentLength == getContent().length);
            } else {
                // A negative length reads whatever the stream holds, in one go, and replaces the
                // body instead of appending to it.
                contentComplete = true;
                partialContent = ProtocolUtilities.receiveBytes(in, false);
                setContent(partialContent);
            }
        } else {
            // With no Content-Length header, the body's end is unknown here.
            contentComplete = false;
        }
    }

    public boolean isContentComplete() {
        return contentComplete;
    }
}
