/*
 * Converts WMLScript source in a server response into compiled bytecode.
 * transcodeServer(HttpResponse) sends the body through WmlScriptCompiler into an in-memory buffer,
 * swaps that buffer in as the new body, and sets Content-Length and Content-Type to match. Any
 * failure during this turns the response into a 500 plain-text reply holding the stack trace. The
 * request and device hooks leave messages untouched.
 */
package net.rim.protocol.http.content.transcoder.wmls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
* Methods for converting from WMLScriptText to WMLScriptBinary.
*/
public class WmlScriptTranscoder extends HttpContentTranscoder {

    public static final String WMLSCRIPT_BYTECODE_TYPE = "application/vnd.wap.wmlscriptc";
    public static final String WMLSCRIPT_TEXT_TYPE = "text/vnd.wap.wmlscript";

    /**
     * Maps the output type this transcoder produces to the input type it accepts. The static map
     * itself is returned by getMapOfOutputToAcceptLine, so a caller that changes it affects every
     * instance.
     */
    private static HashMap ACCEPT_LINE_MAP;

    static {
        ACCEPT_LINE_MAP = new HashMap();
        ACCEPT_LINE_MAP.put(WMLSCRIPT_BYTECODE_TYPE, WMLSCRIPT_TEXT_TYPE);
    }

        private URL _url;

    /**
     * Passed to the compiler as its error stream; it defaults to standard output.
     */
    private PrintStream errorStream = System.out;

    public HashMap getMapOfOutputToAcceptLine() {
       return ACCEPT_LINE_MAP;
    }

    public void setURL(URL url) {
        _url = url;
    }

    public void transcodeDevice(HttpRequest request) {

    }

    public void transcodeDevice(HttpResponse response) {

    }

    public void transcodeServer(HttpRequest request) {
    }

    public void transcodeServer(HttpResponse response) {
        // Obtain the content bytes.
        byte[] contentBytes = response.getContent();

        // A missing body is compiled as empty input, so the input stream never wraps null.
        if (contentBytes == null) {
            contentBytes = new byte[0];
        }

        // Compile the WMLScript content.
        ByteArrayInputStream source = new ByteArrayInputStream(contentBytes);
        ByteArrayOutputStream target = new ByteArrayOutputStream();

        try {
            WmlScriptCompiler.compile(source, target, null, errorStream);

            // Substitute the result stream into the response.
            response.setContent(target.toByteArray());

            // Make sure that the length and type headers are edited to match.
            HttpHeader contentLength = response.getHeader("Content-Length");

            // Content-Length is rewritten only if already present, and it gets the compiled size,
            // not the source size.
            if (contentLength != null) {
                contentLength.setValue(Integer.toString(target.size()));
            }

            HttpHeader contentType = response.getHeader("Content-Type");

            if (contentType != null) {
                contentType.setValue(WMLSCRIPT_BYTECODE_TYPE);
            } else {
                // The header is added when absent, so the reply always carries the bytecode type
                // after a successful compile.
                response.putHeader(new HttpHeader("Content-Type", WMLSCRIPT_BYTECODE_TYPE));
            }
        } catch (Throwable e) {
            response.resetState();
            response.setStatus(500);
            response.setContentType("text/plain");

            // getBytes uses the platform default charset; the declared length is the byte count,
            // so it matches the body actually set.
            byte [] body = ThrowableStackTrace.toString(e).getBytes();
            response.setContentLength(body.length);
            response.setContent(body);

        }
    }

    public void setDeviceRequest(HttpRequest request) {
    }
}
