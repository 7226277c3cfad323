package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.Test;

/** WML to WMLC through the registered vnd.wap.wml transcoder. */
public class WmlTranscoderTest
{
    private static HttpResponse transcode(Transcoder transcoder, String wml) throws Exception
    {
        return transcode(transcoder, wml, "text/vnd.wap.wml; charset=utf-8");
    }

    private static HttpResponse transcode(Transcoder transcoder, String wml, String contentType) throws Exception
    {
        HttpRequest request = new HttpRequest();
        request.putHeader(new HttpHeader("Accept", "application/vnd.wap.wmlc"));
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", contentType));
        response.setContent(wml.getBytes("UTF-8"));
        transcoder.transcodeServer(request, response);
        return response;
    }

    @Test
    public void wmlBecomesWbxmlWithWmlTokens() throws Exception
    {
        HttpResponse response = transcode(new Transcoder(),
            "<?xml version=\"1.0\"?>\n<!DOCTYPE wml PUBLIC \"-//ALNOLIO//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
            + "<wml><card id=\"main\" title=\"Hi\"><p>Hello &amp; $(name)</p></card></wml>");

        assertEquals("application/vnd.wap.wmlc", response.getHeader("Content-Type").getValue());
        byte[] wmlc = response.getContent();
        // WBXML 1.2, WML 1.1 public identifier, ISO-8859-1 (no device profile), empty string table
        assertEquals(0x02, wmlc[0]);
        assertEquals(0x04, wmlc[1]);
        assertEquals(0x04, wmlc[2]);
        assertEquals(0x00, wmlc[3]);
        // wml (0x3F) and card (0x27) with content, card with attributes
        assertEquals(0x7F, wmlc[4] & 0xFF);
        assertEquals(0xE7, wmlc[5] & 0xFF);
        // the variable is an EXT_I_2 inline string, and the document closes wml, card and p
        String body = new String(wmlc, "ISO-8859-1");
        assertTrue(body.contains("\u0042name\u0000"));
        assertTrue(body.endsWith("\u0001\u0001\u0001"));
    }

    /** A quoted charset, and one followed by another parameter, name the same encoding. */
    @Test
    public void quotedCharsetAndLaterParameterAreAccepted() throws Exception
    {
        for (String contentType : new String[] {"text/vnd.wap.wml; charset=\"utf-8\"", "text/vnd.wap.wml; charset=utf-8; level=1"})
        {
            HttpResponse response = transcode(new Transcoder(), "<wml><card id=\"main\"><p>Hello</p></card></wml>", contentType);
            assertEquals(contentType, 200, response.getStatusAsInt());
            assertEquals("application/vnd.wap.wmlc", response.getHeader("Content-Type").getValue());
        }
    }

    @Test
    public void unknownTagInStrictDocumentIsAnError() throws Exception
    {
        HttpResponse response = transcode(new Transcoder(),
            "<!DOCTYPE wml PUBLIC \"-//ALNOLIO//DTD WML 1.3//EN\" \"http://www.wapforum.org/DTD/wml13.dtd\"><wml><card><blink>x</blink></card></wml>");

        assertEquals(500, response.getStatusAsInt());
        assertEquals("text/plain", response.getHeader("Content-Type").getValue());
    }

    /** A stray end tag is ignored, and an unknown element writes neither its tag nor its attributes. */
    @Test
    public void strayEndTagAndUnknownElementAreSkipped() throws Exception
    {
        HttpResponse response = transcode(new Transcoder(), "<wml><card id=\"m\"><p>x</p></card></wml></font>");
        assertEquals(200, response.getStatusAsInt());

        response = transcode(new Transcoder(), "<wml><card id=\"m\"><blink class=\"z\">x</blink></card></wml>");
        assertEquals(200, response.getStatusAsInt());
        assertFalse(new String(response.getContent(), "ISO-8859-1").contains("\u0054\u0003z\u0000"));
    }
}
