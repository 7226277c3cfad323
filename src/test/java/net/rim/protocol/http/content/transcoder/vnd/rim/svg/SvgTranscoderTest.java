/*
 * Sets the source URL on the vnd.rim.svg Transcoder, runs it on a response carrying SVG text, and
 * checks the rewritten response. Well-formed SVG comes back with status 200 as
 * application/x-vnd.rim.pme.b, with a matching Content-Length. SVG whose rect element is never
 * closed turns the response into a 500 whose body begins with Invalid SVG.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.Test;

/** SVG through the registered vnd.rim.svg transcoder (the converter is a stand-in). */
public class SvgTranscoderTest
{
    private static HttpResponse transcode(String svg) throws Exception
    {
        Transcoder transcoder = new Transcoder();
        // The URL is set before transcodeServer, which takes only the response.
        transcoder.setURL(new URL("http://localhost/picture.svg"));
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", "image/svg+xml"));
        // The length counts chars, which equals the UTF-8 byte count here only because both SVG
        // inputs are ASCII.
        response.putHeader(new HttpHeader("Content-Length", Integer.toString(svg.length())));
        response.setContent(svg.getBytes("UTF-8"));
        transcoder.transcodeServer(response);
        return response;
    }

    @Test
    public void svgIsConvertedToBinaryPme() throws Exception
    {
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><rect width=\"5\" height=\"5\"/></svg>";
        HttpResponse response = transcode(svg);

        assertEquals(200, response.getStatusAsInt());
        assertEquals("application/x-vnd.rim.pme.b", response.getHeader("Content-Type").getValue());
        assertEquals(Integer.toString(response.getContent().length), response.getHeader("Content-Length").getValue());
    }

    @Test
    public void brokenSvgGivesServerError() throws Exception
    {
        HttpResponse response = transcode("<svg xmlns=\"http://www.w3.org/2000/svg\"><rect></svg>");

        assertEquals(500, response.getStatusAsInt());
        assertTrue(new String(response.getContent()).startsWith("Invalid SVG"));
    }
}
