/*
 * Feeds MIME multipart bodies through the vnd.wap.multipart Transcoder, checks the WSP binary
 * multipart it writes byte for byte, and tests WspHeaderEncoder directly on single headers. bytes
 * builds the expected arrays from ints, keeping only the low eight bits of each so that values
 * such as 0x83 fit. A multipart type with no boundary parameter is passed through unchanged.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.multipart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.rim.ippp.wap.codec.WspHeaderEncoder;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.Test;

/** MIME multipart to WSP multipart through the registered vnd.wap.multipart transcoder. */
public class MultipartTranscoderTest
{
    private static HttpResponse transcode(String contentType, String body) throws Exception
    {
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", contentType));
        response.setContent(body.getBytes("ISO-8859-1"));
        Transcoder transcoder = new Transcoder();
        transcoder.transcodeServer(new HttpRequest(), response);
        return response;
    }

    private static byte[] bytes(int... values)
    {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
        {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void mixedPartsBecomeWspEntries() throws Exception
    {
        HttpResponse response = transcode("multipart/mixed; boundary=XYZ",
            "--XYZ\r\nContent-Type: text/plain\r\n\r\nhello\r\n"
            + "--XYZ\r\nContent-Type: text/html; charset=utf-8\r\nContent-Location: http://a/b\r\n\r\n<p>x</p>\r\n--XYZ--\r\n");

        assertEquals("application/vnd.wap.multipart.mixed", response.getHeader("Content-Type").getValue());
        // Each entry is header length, data length, then headers and data. The first entry has 1
        // header byte (0x83) and 5 data bytes. The second has 16 header bytes: 4 for the content
        // type, 1 for the 0x8E code, 10 URL chars and the terminating 0. Its 8 data bytes exclude
        // the CRLF before the next boundary.
        byte[] expected = bytes(
            2,                                  // number of entries
            1, 5, 0x83, 'h', 'e', 'l', 'l', 'o', // text/plain as a short integer
            16, 8,                              // headers: general content type form, Content-Location
            3, 0x82, 0x81, 0xEA,                // text/html; charset=utf-8 (MIBenum 106)
            0x8E, 'h', 't', 't', 'p', ':', '/', '/', 'a', '/', 'b', 0,
            '<', 'p', '>', 'x', '<', '/', 'p', '>');
        assertArrayEquals(expected, response.getContent());
    }

    @Test
    public void wspHeaderValueForms()
    {
        WspHeaderEncoder encoder = new WspHeaderEncoder();
        encoder.addHeaders("Content-Length: 300\r\nX-Trace: on\r\nDate: Thu, 01 Jan 1970 00:01:40 GMT", false);
        // Content-Length 300 becomes 0x8D followed by a 2-byte long integer, 0x01 0x2C. The
        // unknown X-Trace header is written as name and value strings, each ending in 0. Date
        // becomes 0x92 with a 1-byte long integer of 100, the seconds from the epoch to 00:01:40.
        assertArrayEquals(bytes(0x8D, 2, 0x01, 0x2C, 'X', '-', 'T', 'r', 'a', 'c', 'e', 0, 'o', 'n', 0, 0x92, 1, 100),
            encoder.toByteArray());

        // a page that is never cached expires at the epoch, the date 0
        encoder = new WspHeaderEncoder();
        encoder.addHeaders("Expires: Thu, 01 Jan 1970 00:00:00 GMT", false);
        // A zero date still takes a length byte of 1 and a single 0 value byte.
        assertArrayEquals(bytes(0x94, 1, 0), encoder.toByteArray());

        encoder = new WspHeaderEncoder();
        encoder.addHeaders("Content-Type: image/x-other", true);
        // With the flag true no header code is written, and the unregistered type goes out as its
        // text ending in 0.
        assertArrayEquals(bytes('i', 'm', 'a', 'g', 'e', '/', 'x', '-', 'o', 't', 'h', 'e', 'r', 0), encoder.toByteArray());
    }

    @Test
    public void contentWithoutBoundaryIsLeftAlone() throws Exception
    {
        // Without a boundary parameter the body cannot be split into parts, so the type and the
        // content stay as sent.
        HttpResponse response = transcode("multipart/mixed", "--XYZ\r\n\r\nhello\r\n--XYZ--\r\n");

        assertEquals("multipart/mixed", response.getHeader("Content-Type").getValue());
        assertEquals("--XYZ\r\n\r\nhello\r\n--XYZ--\r\n", new String(response.getContent(), "ISO-8859-1"));
    }
}
