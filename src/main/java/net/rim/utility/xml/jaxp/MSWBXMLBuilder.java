/*
 * Encodes an XML document into a WBXML body token stream, using a codebook of tag, attribute and
 * value tokens loaded once from a classpath resource when the class initializes. parse builds a
 * DOM and hands it to documentParse, which walks the document's element children. writeElement
 * then recurses through the tree: it writes each tag byte with attribute and content flags, passes
 * attributes to writeAttributes and writeAttribute, and passes text to writeTypedValue according
 * to the type the codebook gives the enclosing name. The instance field _currentCodePage is
 * per-call state that documentParse resets, so one instance should encode one document at a time.
 */
package net.rim.utility.xml.jaxp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.web.utilities.base64.Base64;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MSWBXMLBuilder
{
    /**
     * Global WBXML tokens, valid on every code page; MSWBXMLParser compares against the same
     * values, such as EXT_T_0..EXT_T_2, EXT_0 and EXT_1.
     */
    public final static int SWITCH_PAGE = 0;
    public final static int END = 1;
    public final static int ENTITY = 2;
    public final static int STR_I = 3;
    public final static int LITERAL = 4;
    public final static int EXT_I_0 = 0x40;
    public final static int EXT_I_1 = 0x41;
    public final static int EXT_I_2 = 0x42;
    public final static int PI = 0x43;
    public final static int LITERAL_C = 0x44;
    public final static int EXT_T_0 = 0x80;
    public final static int EXT_T_1 = 0x81;
    public final static int EXT_T_2 = 0x82;
    public final static int STR_T = 0x83;
    public final static int LITERAL_A = 0x84;
    public final static int EXT_0 = 0xC0;
    public final static int EXT_1 = 0xC1;
    public final static int EXT_2 = 0xC2;
    public final static int OPAQUE = 0xC3;
    public final static int LITERAL_AC = 0xC4;

    /**
     * Shared by all instances and filled by the static block; it stays null if loading the
     * resource failed.
     */
    private static CodebookHandler _codebook = null;
    /**
     * Code page already selected in the output. SWITCH_PAGE is emitted only when a tag's page
     * differs from it. Each document starts on page 0, as the parser does.
     */
    private int _currentCodePage = 0;

    /**
     * Runs once per class load: a SAX pass over the codebook resource fills the handler, and any
     * failure is only logged, not rethrown.
     */
    static
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(true);

            SAXParser parser = factory.newSAXParser();

            _codebook = new CodebookHandler();
            // load codebook from the classpath
            parser.parse(ClassLoader.getSystemClassLoader().getResourceAsStream("MSPCodePageExtensions.xml"), _codebook);
        }
        catch(Throwable t)
        {
            SharedLogger.log(LogService.LEVEL_ERROR, "MSWBXML Unable to load codebook: " + t.getMessage());
        }
    }

    /**
     * Writes a multi-byte integer as 7-bit groups, most significant first, with 0x80 set on every
     * byte but the last. The groups are collected low-first in buffer and emitted in reverse.
     * Example: 300 splits into 0x2C then 0x02, so the output is 0x82 0x2C, and 0 writes the single
     * byte 0x00.
     */
    static void writeMultibyteInt(OutputStream os, int i) throws IOException
    {
        byte[] buffer = new byte[5];
        int index = 0;
        do
        {
            buffer[index++] = (byte) ( i & 0x7F );
            i >>= 7;
        }
        while(i != 0);
        for(--index; index > 0; --index)
        {
            os.write(buffer[index] | 0x80);
        }
        os.write(buffer[0]);
    }

    /**
     * A bare "xmlns" default-namespace attribute is a namespace declaration too, so it does not
     * count as a real attribute here.
     */
    private boolean hasNonXmlnsAttributes(Element e)
    {
        boolean notHasOnlyXMLNS = false;

        NamedNodeMap attrs = e.getAttributes();
        // The result sets the attribute flag of the tag byte, so it must skip exactly the names
        // writeAttributes skips; otherwise the flag and the written attribute list would disagree.
        for(int i = 0; i < attrs.getLength(); i++)
        {
            Attr attr = (Attr) attrs.item(i);

            String attrQName = attr.getName();
            if(!attrQName.equals("xmlns") && !attrQName.startsWith("xmlns:"))
            {
                notHasOnlyXMLNS = true;
            }
        }

        return notHasOnlyXMLNS;
    }

    /**
     * Writes each non-namespace attribute in DOM order, then END to close the list; callers use it
     * only when hasNonXmlnsAttributes is true, so at least one attribute precedes END.
     */
    private void writeAttributes(OutputStream output, Element e) throws IOException
    {
        NamedNodeMap attrs = e.getAttributes();
        for(int i = 0; i < attrs.getLength(); i++)
        {
            Attr attr = (Attr) attrs.item(i);

            String attrQName = attr.getName();
            String attrLocalName = attr.getLocalName();
            String attrNamespaceUrl = attr.getNamespaceURI();
            String value = attr.getValue();

            if(!attrQName.equals("xmlns") && !attrQName.startsWith("xmlns:"))
            {
                // We don't support namespaces
                writeAttribute(output, attrQName, value);
            }
        }
        output.write(END);
    }

    /**
     * If the codebook has a value table for the name and the value is in it, the output is the
     * attribute token, EXT_0 and the value token, which the parser resolves through the same
     * table. Otherwise the longest key of the form name=start-of-value gives an attribute-start
     * token, and the remaining characters follow as a typed value. Failing both, the bare name
     * token is written and the whole value follows, and an unknown name throws IOException.
     */
    private void writeAttribute(OutputStream output, String attrQName, String value) throws IOException
    {
        // first check if the value is in the attribute's value table
        int token = -1;
        int pos = -1;
        String leftover = null;

        int writeToken = _codebook.getQualifiedToken(attrQName);
        if(writeToken != -1)
        {
            if(_codebook.getTableNames().containsKey(attrQName))
            {
                token = _codebook.getValueToken(attrQName, value);
                pos = writeToken;
                leftover = null;
                if(token != -1)
                {
                    output.write(writeToken);
                    output.write(EXT_0);
                    output.write(token);
                    return;
                }
            }
        }

        // Find the longest attribute start match and write the rest as a typed value
        leftover = value;
        StringBuilder sb = new StringBuilder(attrQName);
        sb.append('=');
        sb.append(value);
        for(int i = sb.length(); i > attrQName.length() && token == -1; i--)
        {
            token = _codebook.getQualifiedToken(sb.substring(0, i));
            pos = token;
            leftover = sb.substring(i);
        }

        // No name-with-value match, so fall back to the bare name token, which is -1 if the name
        // is unknown too.
        if(token == -1)
        {
            pos = writeToken;
        }

        if(pos != -1)
        {
            // Only the low byte is written, so code page bits in the token are not emitted for
            // attributes.
            output.write(pos & 0xFF);
            // An exact match of "name=value" leaves nothing to append.
            if(leftover.length() > 0)
            {
                writeTypedValue(attrQName, leftover, output);
            }
        }
        else
        {
            throw new IOException("Cannot match attribute: " + attrQName);
        }
    }

    /**
     * Expands an entity reference in place. Child elements are encoded normally, text and CDATA
     * become inline STR_I strings without going through writeTypedValue, and comments and other
     * nodes are dropped.
     */
    private void writeEntityReference(DataOutputStream writer, EntityReference e) throws IOException
    {
        NodeList children = e.getChildNodes();
        for(int ii = 0; ii < children.getLength(); ii++)
        {
            Node child = children.item(ii);
            switch(child.getNodeType())
            {
            case Node.COMMENT_NODE:
                break;
            case Node.ELEMENT_NODE:
                writeElement(writer, (Element) child);
                break;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                // Write a STR_I
                writer.write(STR_I);
                writer.write(child.getNodeValue().getBytes("UTF-8"));
                writer.write(0); // TERM
                break;
            default:
                break;
            }
        }
    }

    /**
     * Writes one element and its subtree: an optional SWITCH_PAGE, the tag byte with flags,
     * attributes closed by END, then content closed by END.
     */
    private void writeElement(DataOutputStream writer, Element e) throws IOException
    {
        String qName = e.getTagName();
        String localName = e.getLocalName();
        String namespaceUrl = e.getNamespaceURI();

        int token = _codebook.getQualifiedToken(qName);

        // The codebook token carries the code page from bit 16 upward and the tag in the low byte.
        int tagCodepage = token >> 16;
        int tagToken = token & 0xFF;

        int writeToken = -1;

        // An unknown name yields -1, whose low byte is 0xFF, so that value marks an unresolved
        // tag.
        if(tagToken == 0xFF)
        {
            throw new IOException("Cannot resolve tag: " + qName);
        }
        else
        {
            // _currentCodePage carries across siblings and nesting, so a switch is written only on
            // a change. Example: two page-2 children of a page-0 parent get a single SWITCH_PAGE
            // 2, written before the first child.
            if(tagCodepage != _currentCodePage)
            {
                // Writes a switch page tag of the correct codepage
                _currentCodePage = tagCodepage;
                writer.write(SWITCH_PAGE);
                writer.write(tagCodepage);
            }

            if(writeToken == -1)
            {
                writeToken = tagToken;
            }
        }

        boolean hasAttributes = hasNonXmlnsAttributes(e);
        // hasChildNodes counts comments too, so an element holding only a comment still gets the
        // content flag and an empty content section closed by END.
        boolean hasChildNodes = e.hasChildNodes();

        if(hasAttributes)
        {
            // Bit 0x80 says attributes follow and bit 0x40 says content follows, so tag 0x05 with
            // both becomes 0xC5.
            writeToken |= 0x80;
        }
        if(hasChildNodes)
        {
            writeToken |= 0x40;
        }

        writer.write(writeToken);

        if(writeToken == -1)
        {
            writeMultibyteInt(writer, writeToken);
        }

        // Write the attributes to the output stream
        if(hasAttributes)
        {
            writeAttributes(writer, e);
        }

        if(hasChildNodes)
        {
            NodeList children = e.getChildNodes();
            for(int ii = 0; ii < children.getLength(); ii++)
            {
                Node child = children.item(ii);
                switch(child.getNodeType())
                {
                case Node.COMMENT_NODE:
                    break;
                case Node.ELEMENT_NODE:
                    writeElement(writer, (Element) child);
                    break;
                case Node.TEXT_NODE:
                // Text, including whitespace-only nodes between child elements, is encoded with
                // this element's type, so an int32 or binary element must hold nothing but its
                // value.
                case Node.CDATA_SECTION_NODE:
                    // Write the text as a typed value
                    String text = child.getNodeValue();
                    writeTypedValue(qName, text, writer);
                    break;
                case Node.ENTITY_REFERENCE_NODE:
                    writeEntityReference(writer, (EntityReference) child);
                    break;
                default:
                    break;
                }
            }
            // Written only when the content flag was set, which keeps the flag and END paired.
            writer.write(END);
        }
    }

    /**
     * elementQualifiedName may name an element or an attribute; empty text writes nothing, not
     * even a token.
     */
    private void writeTypedValue(String elementQualifiedName, String text, OutputStream writer) throws IOException
    {
        if(text.length() == 0)
        {
            return;
        }
        String expectedType = _codebook.getType(elementQualifiedName);
        if(expectedType.equalsIgnoreCase("int32"))
        {
            // Non-numeric text throws NumberFormatException; the parser reads EXT_T_n back as a
            // multi-byte integer.
            writer.write(EXT_T_0);
            int value = Integer.parseInt(text);
            writeMultibyteInt(writer, value);
        }
        else if(expectedType.equalsIgnoreCase("binary"))
        {
            // The text is Base64, and the decoded bytes go out as OPAQUE with a length prefix.
            byte[] value = Base64.decode(text.toCharArray());
            writer.write(OPAQUE);
            writeMultibyteInt(writer, value.length);
            writer.write(value);
        }
        else if(expectedType.equalsIgnoreCase("id-list"))
        {
            // The ids are encoded one after another into a buffer that is then sent as OPAQUE.
            // Example: "1, 300" gives 0x01 0x82 0x2C, so the output is OPAQUE 0x03 0x01 0x82 0x2C,
            // which the parser splits and rejoins with commas.
            ByteArrayOutputStream idListBuffer = new ByteArrayOutputStream();
            String[] ids = text.split(",");

            for(String id : ids)
            {
                writeMultibyteInt(idListBuffer, Integer.parseInt(id.trim()));
            }

            byte[] value = idListBuffer.toByteArray();
            writer.write(OPAQUE);
            writeMultibyteInt(writer, value.length);
            writer.write(value);
        }
        else if(expectedType.equalsIgnoreCase("string"))
        {
            // The parser rebuilds the code page as second byte << 8 | first byte, which is why the
            // page is written low byte first.
            writer.write(EXT_1);
            // code page 65001 (UTF-8), low byte first
            writer.write(233);
            writer.write(253);
            // Write length, low byte first
            byte[] value = text.getBytes("UTF-8");
            // The count is 16 bits, low byte first. write keeps only the low 8 bits of its
            // argument, so the second byte holds bits 8 to 15 and a length above 65535 does not
            // fit.
            writer.write(value.length & 0xFF);
            writer.write(value.length >> 8);
            writer.write(value);
        }
        else
        {
            // Any other type becomes an inline null-terminated UTF-8 string.
            writer.write(STR_I);
            writer.write(text.getBytes("UTF-8"));
            writer.write(0); // TERM
        }
    }

    /**
     * Parse an XML input file and write out a wbxml token stream based on the loaded codebook.
     */
    public void parse(InputStream reader, OutputStream writer) throws IOException, ParserConfigurationException, SAXException
    {
        // The whole input becomes a DOM before any byte is written, so malformed XML produces no
        // partial output.
        DocumentBuilderFactory b = DocumentBuilderFactory.newInstance();
        // external entities are not resolved
        b.setFeature("http://xml.org/sax/features/external-general-entities", false);
        b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = b.newDocumentBuilder();
        InputSource is = new InputSource(reader);
        Document doc = builder.parse(is);
        documentParse(doc, writer);
    }

    /**
     * Write out wbxml tokens based on an existing document.
     * Root elements should be represented as children<br>
     * <pre>
     * Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();<br>
     * // add some elements here<br>
     * ...<br>
     * b.documentParse(doc, System.out);<br>
     * </pre>
     */
    public void documentParse(Document doc, OutputStream writer) throws IOException
    {
        // Without this reset, a second document on the same instance would omit a needed
        // SWITCH_PAGE if the first ended on another page.
        _currentCodePage = 0;
        DataOutputStream dos = new DataOutputStream(writer);
        NodeList children = doc.getChildNodes();
        int childrenCount = children.getLength();
        // Only element children are encoded, and the top-level doctype, comments and processing
        // instructions are skipped. The output is the body alone, with no version, public id,
        // charset or string table header.
        for(int ii = 0; ii < childrenCount; ii++)
        {
            Node child = children.item(ii);

            switch(child.getNodeType())
            {
            case Node.ELEMENT_NODE:
                writeElement(dos, (Element) child);
                break;
            default:
                // skip
            }
        }
        writer.flush();
    }

    /**
     * Encodes the XML file named by the first argument into the wbxml file named by the second.
     */
    public static void main(String[] args)
    {
        if(args.length < 2)
        {
            System.out.println("Usage MSWBXMLBuilder file.xml file.wbxml");
            System.out.println("inputcb.xml - Use this codebook to encode the wbxml file (Must use http or file to retrieve)");
            System.out.println("outputcb.wbxml - Output this codebook that is generated automatically by DTD/XSD");
            return;
        }

        FileInputStream input = null;
        FileOutputStream output = null;
        try
        {
            MSWBXMLBuilder builder = new MSWBXMLBuilder();

            input = new FileInputStream(args[0]);
            output = new FileOutputStream(args[1]);

            // Any failure is printed, and whichever streams were opened are closed in finally,
            // even when opening the output file fails.
            builder.parse(input, output);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(input != null)
            {
                try
                {
                    input.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(output != null)
            {
                try
                {
                    output.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
