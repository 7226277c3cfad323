/*
 * Runs XML through the vnd.rim.xml Transcoder and checks the WBXML it produces. Plain text/xml
 * comes back as application/vnd.wap.wbxml and is read back with WbxmlBaseReader into XML text. A
 * service indication gets its own type and code-book tokens, and malformed XML becomes a 500 with
 * a text/plain body.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import net.rim.utility.xml.jaxp.WbxmlBaseReader;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** XML to WBXML through the registered vnd.rim.xml transcoder. */
public class XmlTranscoderTest
{
    private static HttpResponse transcode(String type, String xml) throws Exception
    {
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setRequestURI("http://localhost/doc.xml");
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", type));
        response.setContent(xml.getBytes("UTF-8"));
        new Transcoder().transcodeServer(request, response);
        return response;
    }

    /**
     * The SAX handler rebuilds markup from the events, writing attributes in the order received
     * and always emitting a separate end tag. An empty element such as note therefore reads back
     * as <note></note>.
     */
    private static String read(byte[] wbxml) throws Exception
    {
        final StringBuilder out = new StringBuilder();
        new WbxmlBaseReader(new ByteArrayInputStream(wbxml)).parse(new DefaultHandler()
        {
            public void startElement(String uri, String localName, String qName, Attributes atts)
            {
                out.append('<').append(qName);
                for (int i = 0; i < atts.getLength(); i++)
                {
                    out.append(' ').append(atts.getQName(i)).append("=\"").append(atts.getValue(i)).append('"');
                }
                out.append('>');
            }

            public void endElement(String uri, String localName, String qName)
            {
                out.append("</").append(qName).append('>');
            }

            public void characters(char[] ch, int start, int length)
            {
                out.append(ch, start, length);
            }
        });
        return out.toString();
    }

    @Test
    public void xmlBecomesWbxmlThatReadsBack() throws Exception
    {
        HttpResponse response = transcode("text/xml", "<order id=\"7\"><item qty=\"2\">tea</item><note/></order>");

        assertEquals("application/vnd.wap.wbxml", response.getHeader("Content-Type").getValue());
        // Attribute values and text survive the round trip unchanged; only the empty-element form
        // differs from the input.
        assertEquals("<order id=\"7\"><item qty=\"2\">tea</item><note></note></order>", read(response.getContent()));
    }

    @Test
    public void serviceIndicationUsesItsCodeBook() throws Exception
    {
        HttpResponse response = transcode("text/vnd.wap.si",
            "<!DOCTYPE si PUBLIC \"-//ALNOLIO//DTD SI 1.0//EN\" \"http://www.wapforum.org/DTD/si.dtd\">"
            + "<si><indication href=\"http://www.example.com/\">News</indication></si>");

        assertEquals("application/vnd.wap.sic", response.getHeader("Content-Type").getValue());
        byte[] sic = response.getContent();
        // SI public identifier 0x05; si (0x05) and indication (0x06) are page 0 tokens
        assertEquals(0x05, sic[1]);
        // The WBXML header is version, public id, charset, then the string table length. A length
        // under 128 fits in the single byte sic[3], and the body starts right after the table, at
        // index 4 when the table is empty.
        int body = 4 + sic[3];
        // 0x45 is the si token 0x05 with the content bit 0x40. 0xC6 is indication 0x06 with both
        // the attribute bit 0x80 and the content bit 0x40, and the mask turns the signed byte into
        // the range 0 to 255.
        assertEquals(0x45, sic[body]);
        assertEquals(0xC6, sic[body + 1] & 0xFF);
    }

    @Test
    public void malformedXmlGivesServerError() throws Exception
    {
        HttpResponse response = transcode("text/xml", "<order><item></order>");

        // The failure replaces the reply with a 500 whose type is text/plain rather than an XML
        // type.
        assertEquals(500, response.getStatusAsInt());
        assertEquals("text/plain", response.getHeader("Content-Type").getValue());
    }
}
