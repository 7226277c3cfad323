/*
 * Builds a text/css response, runs it through Transcoder with a device request carrying an
 * x-rim-bbc-accept-encoding value, and checks the response that transcodeServer changes in place.
 * The helper sets the device request before transcodeServer runs. The tests expect a gzip
 * content-encoding header, with content that inflates back to the input, for a long and repetitive
 * sheet. They expect no such header for a tiny sheet, an encoding other than gzip, or gzip given
 * q=0.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.Test;

/** Style sheets re-encoded for the device by the registered vnd.rim.bbconnect.css transcoder. */
public class CssTranscoderTest
{
    private static HttpResponse transcode(String acceptEncoding, String css) throws Exception
    {
        HttpRequest request = new HttpRequest();
        request.putHeader(new HttpHeader("x-rim-bbc-accept-encoding", acceptEncoding));
        Transcoder transcoder = new Transcoder();
        transcoder.setDeviceRequest(request);
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", "text/css"));
        // The sheet is encoded as UTF-8, the same charset the tests use to decode the result.
        response.setContent(css.getBytes("UTF-8"));
        transcoder.transcodeServer(response);
        return response;
    }

    @Test
    public void styleSheetIsCompressedForTheDevice() throws Exception
    {
        StringBuilder css = new StringBuilder();
        // Forty near-identical rules of about 60 bytes each give roughly 2,400 bytes of repeated
        // text, which gzip makes far smaller.
        for (int i = 0; i < 40; i++)
        {
            css.append(".item").append(i).append(" { color: #336699; margin: 0 4px; font-weight: bold; }\n");
        }
        HttpResponse response = transcode("gzip", css.toString());

        assertEquals("gzip", response.getHeader("x-rim-bbc-content-encoding").getValue());
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(response.getContent()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0;)
        {
            out.write(buffer, 0, n);
        }
        assertEquals(css.toString(), out.toString("UTF-8"));
    }

    @Test
    public void encodingIsKeptOnlyWhenShorterOrKnown() throws Exception
    {
        // Gzip framing alone is longer than these three bytes, so the body is expected back
        // unchanged.
        HttpResponse small = transcode("gzip", "p{}");
        assertNull(small.getHeader("x-rim-bbc-content-encoding"));
        assertEquals("p{}", new String(small.getContent(), "UTF-8"));

        HttpResponse unknown = transcode("br", "a { color: red; } a { color: red; } a { color: red; } a { color: red; }");
        assertNull(unknown.getHeader("x-rim-bbc-content-encoding"));

        // A q of 0 marks gzip as not acceptable, so no encoding is expected.
        HttpResponse refused = transcode("gzip;q=0", "a { color: red; } ".repeat(20));
        assertNull(refused.getHeader("x-rim-bbc-content-encoding"));
    }
}
