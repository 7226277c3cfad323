/*
 * Compiles a WMLScript source body in a server response into binary WMLScript in place, then
 * adjusts the response headers to match. The static map tells the transcoder framework that the
 * binary type is produced from the text type. Of the transcode hooks only the server-response one
 * does any work; the others return without changing anything. Compiler output goes to a byte
 * buffer first, so the response body is replaced only after compilation succeeds.
 */
package net.rim.ippp.script;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.wmls.WmlScriptCompiler;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class WmlScriptTranscoder extends HttpContentTranscoder {

    public static final String WML_SCRIPT_BINARY_TYPE = "application/vnd.wap.wmlscriptc";
    public static final String WML_SCRIPT_TEXT_TYPE = "text/vnd.wap.wmlscript";

    /**
     * Shared by every instance and returned directly by getMapOfOutputToAcceptLine, so a change
     * made through that map is seen by all transcoders.
     */
    private static HashMap outputToAcceptMap = new HashMap();

    private URL url;

    /**
     * Passed to the compiler as its log destination; defaults to standard output.
     */
    private PrintStream logStream = System.out;

    static {
        outputToAcceptMap.put(WML_SCRIPT_BINARY_TYPE, WML_SCRIPT_TEXT_TYPE);
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.
     * HttpContentTranscoder#getMapOfOutputToAcceptLine()
     */
    public HashMap getMapOfOutputToAcceptLine() {

        return outputToAcceptMap;
    }

    /**
     * Stores the URL of the script.
     */
    public void setURL(URL url) {
        this.url = url;
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.
     * HttpContentTranscoder#setDeviceRequest(HttpRequest)
     */
    public void setDeviceRequest(HttpRequest request) {
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.
     * HttpContentTranscoder#transcodeDevice(HttpRequest)
     */
    public void transcodeDevice(HttpRequest request)
        throws HttpContentTranscoderException
    {
    }

    /**
     * 
     * @see net.rim.protocol.http.content.transcoder.
     * HttpContentTranscoder#transcodeDevice(HttpResponse)
     */
    public void transcodeDevice(HttpResponse response)
        throws HttpContentTranscoderException
    {
    }

    /**
     * 
     * @see net.rim.protocol.http.content.transcoder.
     * HttpContentTranscoder#transcodeServer(HttpRequest)
     */
    public void transcodeServer(net.rim.web.retrieval.protocol.HttpRequest r)
        throws HttpContentTranscoderException
    {
    }

    /**
     * Compiles the WMLScript source in the response into binary WMLScript.
     * On failure the response is replaced by a 500 error with the stack trace.
     */
    public void transcodeServer(net.rim.web.retrieval.protocol.HttpResponse r)
        throws HttpContentTranscoderException
    {

        byte[] wmlscript = r.getContent();
        // A missing body is compiled as empty input rather than failing on null.
        if (null == wmlscript) {
            wmlscript = new byte[0];
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(wmlscript);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // call the WmlScript compiler
            WmlScriptCompiler.compile(
                bis,
                bos,
                null,
                logStream);

            // now update the HTTP response object
            r.setContent(bos.toByteArray());

            // Content-Length is rewritten only when already present, while Content-Type is
            // replaced or added, so the binary type is declared whether or not a type header
            // existed.
            HttpHeader header = r.getHeader("Content-Length");
            if (header != null) {
                header.setValue(Integer.toString(bos.size()));
            }

            header = r.getHeader("Content-Type");
            if (header != null) {
                header.setValue(WML_SCRIPT_BINARY_TYPE);
            }
            else {
                header =
                    new HttpHeader("Content-Type", WML_SCRIPT_BINARY_TYPE);
                r.putHeader(header);
            }
        }
        catch (Throwable t) {
            // Catching Throwable also covers failures in the header updates above, since they sit
            // inside the same try; resetState runs before the error status, type and body are set.
            r.resetState();
            r.setStatus(500);
            r.setContentType("text/plain");
            // getBytes uses the platform default charset, and the length set below is this byte
            // count, not the string's character count.
            byte[] bytes = ThrowableStackTrace.toString(t).getBytes();
            r.setContentLength(bytes.length);
            r.setContent(bytes);
        }
    }
}
