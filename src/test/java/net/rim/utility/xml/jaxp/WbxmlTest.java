/*
 * Encodes XML to WBXML with WBXMLBuilder and MSWBXMLBuilder and decodes it with WbxmlBaseReader,
 * SAXParserImpl and MSWBXMLParser, comparing the SAX events each reader reports with the source.
 * Readers and builders must be given the same tag and attribute tables, or tokens cannot be mapped
 * back to names. Malformed input must end in a SAX or IO exception, and one test puts keys whose
 * probe step overflows into IntObjectHashMap, the map type the SAX parser takes its code pages in.
 */
package net.rim.utility.xml.jaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.rim.utility.IntObjectHashMap;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** WBXML encoding by WBXMLBuilder and decoding by WbxmlBaseReader and SAXParserImpl. */
public class WbxmlTest
{
    /** Writes the SAX events as a compact XML-like string. */
    private static class Recorder extends DefaultHandler
    {
        /**
         * Every event appends here, so the whole document becomes one string to compare.
         */
        final StringBuilder out = new StringBuilder();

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
            // An end tag is always written, so an empty element comes out as a start and end pair.
            out.append("</").append(qName).append('>');
        }

        public void characters(char[] ch, int start, int length)
        {
            // Characters arrive already decoded, so an entity such as &amp; shows as a bare
            // ampersand.
            out.append(ch, start, length);
        }

        public void processingInstruction(String target, String data)
        {
            out.append("<?").append(target).append(' ').append(data).append("?>");
        }
    }

    private static byte[] build(WBXMLBuilder builder, String xml)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        builder.parse(new ByteArrayInputStream(xml.getBytes()), out, false, false, null, null);
        return out.toByteArray();
    }

    private static String read(WbxmlBaseReader reader) throws Exception
    {
        Recorder recorder = new Recorder();
        reader.parse(recorder);
        return recorder.out.toString();
    }

    @Test
    public void literalDocumentReadsBackUnchanged() throws Exception
    {
        String xml = "<list><?proc data?><item n=\"1\">one &amp; two</item><empty/></list>";
        byte[] wbxml = build(new WBXMLBuilder(), xml);

        // WBXML 1.3, unknown public identifier, UTF-8
        assertEquals(0x03, wbxml[0]);
        assertEquals(0x01, wbxml[1]);
        assertEquals(0x6A, wbxml[2]);
        assertEquals("<list><?proc data?><item n=\"1\">one & two</item><empty></empty></list>",
            read(new WbxmlBaseReader(new ByteArrayInputStream(wbxml))));
    }

    @Test
    public void codePageTokensReplaceLiterals() throws Exception
    {
        String[] tags = { "note", "to" };
        String[] attrs = { "id", "prio=high" };
        WBXMLBuilder builder = new WBXMLBuilder();
        builder.setTagTable(0, tags);
        builder.setAttrStartTable(0, attrs);
        byte[] wbxml = build(builder, "<note id=\"n1\" prio=\"high\"><to>Ann</to></note>");

        // After the header and string table: note (0x05) with attributes and content, id (0x05),
        // inline "n1", prio=high (0x06), END, then to (0x06) with content
        int body = 4 + wbxml[3];
        // Tag tokens start at 0x05, after the global tokens; 0xC5 is 0x05 with 0x80 for attributes
        // and 0x40 for content, 0x46 is 0x06 with content only, 0x03 opens an inline string ended
        // by 0x00, and 0x01 is END. The body offset assumes the string table length fits in the
        // single byte wbxml[3].
        byte[] expected = { (byte) 0xC5, 0x05, 0x03, 'n', '1', 0x00, 0x06, 0x01, 0x46, 0x03, 'A', 'n', 'n', 0x00, 0x01, 0x01 };
        // Lengths are compared first, so the byte loop cannot read past the output.
        assertEquals(expected.length, wbxml.length - body);
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals("byte " + i, expected[i], wbxml[body + i]);
        }

        WbxmlBaseReader reader = new WbxmlBaseReader(new ByteArrayInputStream(wbxml));
        // The reader gets the same tables as the builder, where the first entry of each maps to
        // token 0x05.
        reader.setTagTable(0, tags);
        reader.setAttrStartTable(0, attrs);
        assertEquals("<note id=\"n1\" prio=\"high\"><to>Ann</to></note>", read(reader));
    }

    @Test
    public void malformedInputIsRejected() throws Exception
    {
        // Token 0x46 asks for the second tag on page 0, but the table set below holds only "a".
        byte[] unknownTag = { 0x03, 0x01, 0x6A, 0x00, 0x46, 0x01 };
        // 0x45 opens an element with content, then the input stops before its END.
        byte[] truncated = { 0x03, 0x01, 0x6A, 0x00, 0x45 };
        // 0x85 opens a tag with attributes, and the second 0x85 stands where an attribute start is
        // due but is a value token with no attribute to belong to.
        byte[] valueBeforeStart = { 0x03, 0x01, 0x6A, 0x00, (byte) 0x85, (byte) 0x85, 0x01, 0x01 };
        byte[][] inputs = { unknownTag, truncated, valueBeforeStart };
        // Either a SAXException or an IOException counts as a rejection; anything else ends the
        // test with an error.
        for (int i = 0; i < inputs.length; i++)
        {
            WbxmlBaseReader reader = new WbxmlBaseReader(new ByteArrayInputStream(inputs[i]));
            reader.setTagTable(0, new String[] { "a" });
            try
            {
                read(reader);
                fail("input " + i + " was accepted");
            }
            catch (SAXException expected)
            {
            }
            catch (java.io.IOException expected)
            {
            }
        }
    }

    /** The device session handler's form: tokens from tables keyed by code, opaque data as bytes. */
    @Test
    public void saxParserReportsTokensAndOpaqueData() throws Exception
    {
        final List events = new ArrayList();
        class TokenHandler extends DefaultHandler implements RIMWBXMLHandler, RIMOpaqueDataHandler
        {
            public void startElement(int token, String uri, String local, String qName, Attributes atts)
            {
                events.add(token + ":" + qName + (atts.getLength() > 0 ? "[" + atts.getQName(0) + "=" + atts.getValue(0) + "]" : ""));
            }

            public void endElement(int token, String uri, String local, String qName)
            {
                events.add("/" + token);
            }

            public void opaqueData(byte[] data, int start, int length)
            {
                events.add("opaque" + length + ":" + data[start]);
            }
        }
        // Tables are nested maps from code page number to a map from token to name, and an
        // attribute entry holds name and value together.
        IntObjectHashMap tags = new IntObjectHashMap();
        IntObjectHashMap tagPage = new IntObjectHashMap();
        tagPage.put(5, "bsm");
        tagPage.put(7, "size");
        tags.put(0, tagPage);
        IntObjectHashMap attrs = new IntObjectHashMap();
        IntObjectHashMap attrPage = new IntObjectHashMap();
        attrPage.put(11, "action=add");
        attrs.put(0, attrPage);

        // bsm action="add" { size { OPAQUE 1 byte } }
        byte[] wbxml = { 0x03, 0x01, 0x6A, 0x00, (byte) 0xC5, 0x0B, 0x01, 0x47, (byte) 0xC3, 0x01, 0x2A, 0x01, 0x01 };
        // 0x0B selects "action=add", 0x01 ends the attribute list, and 0xC3 is OPAQUE followed by
        // its length 1 and the byte 0x2A, which the handler reports as 42.
        new SAXParserImpl().parse(new ByteArrayInputStream(wbxml), new TokenHandler(), tags, attrs, null);
        assertEquals("[5:bsm[action=add], 7:size, opaque1:42, /7, /5]", events.toString());
        assertTrue(events.size() == 5);
    }

    /**
     * MSWBXMLBuilder output (tokens only, so a header is put before it) read back by MSWBXMLParser
     * with its debug handler, using the test code pages in src/test/resources: an element with its
     * attributes, characters, and the extension tokens left to the handler.
     */
    private static List msRoundTrip(String xml) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // MSWBXMLBuilder writes tokens only, so a version, public identifier, charset and empty
        // string table go in first.
        out.write(new byte[] { 0x03, 0x01, 0x6A, 0x00 });
        new MSWBXMLBuilder().parse(new ByteArrayInputStream(xml.getBytes()), out);

        final List events = new ArrayList();
        MSWBXMLParser parser = new MSWBXMLParser(new ByteArrayInputStream(out.toByteArray()));
        // DebugHandler is given the parser's attribute value tables, through which values written
        // as an index are looked up.
        parser.parse(new DebugHandler(parser.getAttrValueTables())
        {
            public void startElement(String uri, String localName, String qName, Attributes attrs)
            {
                List names = new ArrayList();
                for (int i = 0; i < attrs.getLength(); i++)
                {
                    names.add(attrs.getQName(i) + "=" + attrs.getValue(i));
                }
                events.add(names.isEmpty() ? qName : qName + names);
            }

            public void characters(char[] ch, int start, int length)
            {
                events.add(new String(ch, start, length));
            }

            public void handleExtension(int tag, int type, java.io.InputStream in) throws java.io.IOException
            {
                // Each extension is recorded as its tag in hex and its type, then handed on to
                // DebugHandler with the stream.
                events.add(Integer.toHexString(tag) + ":" + type);
                super.handleExtension(tag, type, in);
            }
        });
        return events;
    }

    /** An int32 above 127 takes two bytes; its value comes back as text, and the element after it is still read. */
    @Test
    public void msBuilderOutputReadsBack() throws Exception
    {
        // No characters event follows Folder; the last event is the one handleExtension records.
        assertEquals("[t:Ping, t:Interval, 300, t:Folder, c1:233]",
            msRoundTrip("<t:Ping><t:Interval>300</t:Interval><t:Folder>Inbox</t:Folder></t:Ping>").toString());
    }

    /** Attribute values written as an index into the attribute's value table (EXT_0) or as a string (EXT_1). */
    @Test
    public void msBuilderAttributesReadBack() throws Exception
    {
        // The attributes come back as Class before Name, not in source order, and this assertion
        // depends on that order.
        assertEquals("[t:Ping, t:Folder[a:Class=Calendar, a:Name=Sent items], c1:233]",
            msRoundTrip("<t:Ping><t:Folder a:Name=\"Sent items\" a:Class=\"Calendar\">Sent</t:Folder></t:Ping>").toString());
    }

    /** A bare default namespace declaration is left out like a prefixed one, not taken for an attribute. */
    @Test
    public void msBuilderSkipsDefaultNamespaceDeclaration() throws Exception
    {
        assertEquals("[t:Ping, t:Folder, c1:233]",
            msRoundTrip("<t:Ping xmlns=\"urn:x\"><t:Folder>Inbox</t:Folder></t:Ping>").toString());
    }

    /** Keys near 2^30 give a probe step that overflows an int; the probe must still come round. */
    @Test(timeout = 10000)
    public void intObjectHashMapTakesKeysWhoseProbeStepOverflows()
    {
        // A capacity of 2 forces collisions and growth with only three keys; the timeout turns a
        // probe that never comes round into a failure rather than a hang.
        IntObjectHashMap map = new IntObjectHashMap(2);
        map.put(0x3FFFFFFF, "a");
        map.put(Integer.MAX_VALUE, "b");
        map.put(0x3FFFFFFE, "c");
        assertEquals(3, map.size());
        assertEquals("c", map.get(0x3FFFFFFE));
    }
}
