/*
 * Turns an XML document, parsed from a stream or given as a DOM, into WBXML bytes: a three-byte
 * header, then a string table, then a token body. Element and attribute names are replaced by
 * one-byte codes from per-page tables when a code is registered; otherwise they are written as
 * LITERAL references into the string table, which addString grows and deduplicates.
 * encodeDocumentWithCodebook first picks the tables, from the WML built-ins, a document type, or a
 * codebook loaded from a schema or codebook URI. It then encodes the body into a buffer through
 * writeElement and its helpers, and writes the string table only afterwards, because encoding the
 * body adds strings to it. The string table, code tables and codebook URI all stay on the instance
 * between calls.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.utility.IntObjectHashMap;
import net.rim.ippp.wap.wbxml.tokens.Base64Util;
import net.rim.ippp.wap.wbxml.tokens.TokenTreeOutputStream;
import net.rim.ippp.wap.wbxml.tokens.WapContentTranscoder;
import net.rim.ippp.wap.wbxml.tokens.WapDocumentType;
import net.rim.ippp.wap.wbxml.tokens.WmlTokenSet;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Encodes an XML document as WBXML.  The string table accumulates across encodings, so use one
 * instance of this class per document.
 * Code tables can be set up before encoding with the setTagTable(), setAttrStartTable() and
 * setAttrValueTable() methods, or page by page with registerTagCodes(), registerAttrStartCodes()
 * and registerAttrValueCodes().
 */
public class WBXMLBuilder implements EntityResolver {

    /**
     * Global tokens shared by every code page; buildCodeTable numbers registered names from 5, so
     * no registered code can collide with these five.
     */
    public static final int SWITCH_PAGE          = 0x00;
    public static final int END                  = 0x01;
    public static final int ENTITY               = 0x02;
    public static final int STR_I                = 0x03;
    public static final int LITERAL              = 0x04;
    /**
     * 0x40 is the bit writeElement ORs into a tag token when the element has children, and
     * PROCESSING_INSTRUCTION_TOKEN opens every processing instruction that
     * writeProcessingInstruction emits.
     */
    public static final int CONTENT_TAG_BASE     = 0x40;
    public static final int CONTENT_TAG_BASE_1   = 0x41;
    public static final int CONTENT_TAG_BASE_2   = 0x42;
    public static final int PROCESSING_INSTRUCTION_TOKEN = 0x43;
    public static final int CONTENT_TAG_BASE_4   = 0x44;

    /**
     * The same 0x80 value is the attributes bit that writeElement ORs into a tag token.
     */
    public static final int ATTRIBUTE_TAG_BASE   = 0x80;
    public static final int ATTRIBUTE_TAG_BASE_1 = 0x81;
    public static final int ATTRIBUTE_TAG_BASE_2 = 0x82;
    public static final int ATTRIBUTE_TAG_BASE_3 = 0x83;
    public static final int ATTRIBUTE_TAG_BASE_4 = 0x84;

    public static final int ATTRIBUTE_CONTENT_BASE   = 0xC0;
    public static final int ATTRIBUTE_CONTENT_BASE_1 = 0xC1;
    public static final int ATTRIBUTE_CONTENT_BASE_2 = 0xC2;
    public static final int ATTRIBUTE_CONTENT_BASE_3 = 0xC3;
    public static final int ATTRIBUTE_CONTENT_BASE_4 = 0xC4;

    /**
     * Candidates for the second header byte: GENERIC_VERSION is the default, and any of the four
     * WML values makes encodeDocumentWithCodebook install WmlTokenSet's tables.
     */
    public static final byte GENERIC_VERSION = 0x01;
    public static final byte WML_VERSION_1_0 = 0x02;
    public static final byte WML_VERSION_1_1 = 0x04;
    public static final byte WML_VERSION_1_2 = 0x09;
    public static final byte WML_VERSION_1_3 = 0x0A;

    /**
     * Each table maps a page number to a Hashtable from a string to an Integer code; the setters
     * replace the whole map, while the register methods add or overwrite one page.
     */
    private IntObjectHashMap tagTable        = new IntObjectHashMap();  // Code pages
    private IntObjectHashMap attrStartTable  = new IntObjectHashMap();  // Code pages
    private IntObjectHashMap attrValueTable  = new IntObjectHashMap();  // Code pages
    private URL       baseUrl;                            // Base URL to use when resolving external entities
    private String    codebookUri;
    /**
     * addString keeps these two in step: the Vector gives write order and byte offsets, and the
     * Hashtable finds the offset of a string that was already added.
     */
    private Vector    strings         = new Vector();     // String table entries in order (StringEntry)
    private Hashtable stringOffsets   = new Hashtable();  // Keyed by string, returns offset in wbxml (Integer)
    /**
     * Every lookup uses this page, and nothing in this class moves it off 0.
     */
    private int       currentPage     = 0;
    /**
     * Body bytes of the last encode, without header or string table; null until an encode
     * completes.
     */
    private byte[]    encodedBytes    = null;
    private String    codebookName    = null;             // May be null.  Set while encoding

    /**
     * Backslashes become slashes so that the path can be found inside a decoded file: URL in
     * resolveEntity.
     */
    private static String workingDirectory = System.getProperty("user.dir").replace( '\\', '/' );

    public WBXMLBuilder() {
        baseUrl = null;
        codebookUri = null;
    }

    /**
     * Numbers entries from 5 in array order, so a, b maps a to 5 and b to 6; a name listed twice
     * keeps the later, higher code.
     */
    private Hashtable buildCodeTable(Object[] codes) {
        Hashtable t = new Hashtable();
        for (int i = 0; i < codes.length; i++) {
            t.put(codes[i], new Integer(i + 5) );
        }
        return t;
    }

    /**
     * Looks up a token identifier in a given page
     * @param pageCodes the code table for a WBXML tag naming table
     * @param string the name of the tag
     * @return the code registered for the given string in the current page, or 0 if not found
     */
    private int lookupToken( IntObjectHashMap pageCodes, String string ) {
        // A page with no table, or a name missing from it, yields 0, which buildCodeTable never
        // assigns, so callers treat 0 as not found.
        Hashtable codeTable = (Hashtable)pageCodes.get( currentPage );
        if (codeTable != null) {
            Integer val = (Integer) codeTable.get(string);

            if (val != null) {
                return val.intValue();
            }
        }
        return 0;
    }

    private int addString(String string) {
        // A repeated string reuses its first offset, so each distinct string is stored once in the
        // table.
        Integer previousOffset = (Integer)stringOffsets.get(string);
        if (previousOffset != null) {
            return previousOffset.intValue();
        }

        StringEntry entry = new StringEntry(this);
        try {
            // Offsets count UTF-8 bytes, which matches the charset byte written in the header.
            entry.data = string.getBytes("UTF-8");
        } catch(UnsupportedEncodingException e) {
            entry.data = string.getBytes();
        }
        entry.offset = 0;
        // Each offset is the previous offset plus that entry's byte length plus one terminator
        // byte, so "ab" at 0 puts the next string at 3.
        if (strings.size() > 0) {
            StringEntry lastEntry = (StringEntry)strings.lastElement();
            entry.offset = lastEntry.offset + lastEntry.data.length + 1;
        }
        strings.addElement(entry);
        stringOffsets.put(string, new Integer(entry.offset));
        return entry.offset;
    }

    public static void writeMultiByteInt(OutputStream os, int number)
        throws IOException
    {
        byte[] buf = new byte[5];
        int offset = 0;

        // Splits the value into 7-bit groups, least significant first; buf holds up to five
        // groups, enough for 32 bits.
        do {
            buf[offset++] = (byte) (number & 0x7F);
            number >>= 7;
        } while (number != 0);

        // Writes the groups most significant first, with 0x80 set on every byte but the last: 300
        // gives groups 0x2C and 0x02 and is written as 0x82 0x2C, while 0 is written as a single
        // 0x00.
        while (offset > 1) {
            os.write(buf[--offset] | 0x80);
        }
        os.write(buf[0]);
    }

    private void writeStringTable(OutputStream os)
        throws IOException
    {
        // The length prefix equals the end of the last entry, which is the sum of all entry bytes
        // and terminators; an empty table is written as the single byte 0.
        int size = 0;
        int numStrings = strings.size();
        if (numStrings > 0) {
            StringEntry lastEntry = (StringEntry)strings.lastElement();
            size = lastEntry.offset + lastEntry.data.length + 1;
        }
        writeMultiByteInt(os, size);
        // Entries go out in insertion order, so each one lands at the offset addString returned
        // for it.
        for (int i = 0; i < numStrings; i++) {
            StringEntry entry = (StringEntry)strings.elementAt(i);
            os.write(entry.data);
            os.write(0);
        }
    }

    public void setTagTable(IntObjectHashMap tagTable) {
        this.tagTable = tagTable;
    }

    /**
     * Replaces any table already registered for pageNum.
     */
    public void registerTagCodes(int pageNum, String[] tagCodes) {
        Hashtable codeTable = buildCodeTable(tagCodes);
        tagTable.put(pageNum, codeTable);
    }

    /**
     * Page numbers come from Vector positions, so the first inner Vector becomes page 0.
     */
    public void registerTagPages(Vector pages) {
        for (int i = 0; i < pages.size(); i++) {
            Vector tagCodes = (Vector)pages.elementAt(i);
            tagTable.put(i, buildCodeTable(tagCodes.toArray()));
        }
    }

    public void setAttrStartTable(IntObjectHashMap attrStartTable) {
        this.attrStartTable = attrStartTable;
    }

    public void registerAttrStartCodes(int pageNum, String[] attrStartCodes) {
        Hashtable codeTable = buildCodeTable(attrStartCodes);
        attrStartTable.put(pageNum, codeTable);
    }

    /**
     * Pages are numbered by position, the same way as in registerTagPages.
     */
    public void registerAttrStartPages(Vector pages) {
        for (int i = 0; i < pages.size(); i++) {
            Vector attrStartCodes = (Vector)pages.elementAt(i);
            attrStartTable.put(i, buildCodeTable(attrStartCodes.toArray()));
        }
    }

    public void setAttrValueTable(IntObjectHashMap attrValueTable) {
        this.attrValueTable = attrValueTable;
    }

    public void registerAttrValueCodes(int pageNum, String[] attrValueCodes) {
        Hashtable codeTable = buildCodeTable(attrValueCodes);
        attrValueTable.put(pageNum, codeTable);
    }

    /**
     * Returns the encoded byte array that represents this encoded XML document
     * @return a byte array representing the data portion of this WBXML document (skips the header)
     */
    public byte[] getEncodedBytes() {
        // Returns the field itself rather than a copy.
        return encodedBytes;
    }

    public InputSource resolveEntity(String publicId, String systemId) throws IOException {
        if (systemId.toLowerCase().startsWith("http://")) {  // Left to the parser's default resolution
            return null;
        }

        if (systemId.toLowerCase().startsWith("file:")) {
          //File URLs under the working directory are resolved relative to baseUrl instead.
            String base = URLDecoder.decode( systemId, "UTF-8" );

            // For a workingDirectory of /work and a systemId of file:/work/dtd/a.dtd, the part
            // after the directory and its slash, dtd/a.dtd, is opened relative to baseUrl; a file
            // URL outside that directory fails.
            int p = base.indexOf( workingDirectory );
            if( p != -1 ) {
                base = base.substring( p + workingDirectory.length() + 1 );
                URL url = new URL( baseUrl, base );
                InputStream in = url.openStream();

                return new InputSource( in );
            }
            throw new IOException( "Cannot access " + systemId );
        } else {
            // Any other id, absolute or relative, is resolved against baseUrl, so relative ids
            // depend on setBaseUrl having been called.
            URL url = new URL( baseUrl, systemId );
            InputStream in = url.openStream();

            return new InputSource( in );
        }
    }

    /**
     * Call this method to set the baseURL before you call encodeDocument() so
     * that relative SYSTEM ids are resolved against it.
     */
    public void setBaseUrl(URL baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Call this method to set the codebook URL to use when encoding the XML document.
     */
    public void setCodebookUri(String codebookUri) {
        this.codebookUri = codebookUri;
    }

    public String getCodebookUri() {
        return this.codebookUri;
    }

    private void writeProcessingInstruction(OutputStream os, ProcessingInstruction nc )
        throws IOException
    {
        // The target goes into the string table and is referenced by its offset, the data is
        // written inline, and END closes the instruction.
        int targetToken = addString(nc.getTarget());
        os.write(PROCESSING_INSTRUCTION_TOKEN);
        os.write(LITERAL);
        writeMultiByteInt(os, targetToken);
        String data = nc.getData();
        os.write(STR_I);
        os.write(data.getBytes("UTF-8"));
        os.write(0);
        os.write(END);  // End the processing instruction
    }

    private void writeAttributes( OutputStream outem, Element element ) throws IOException {
        NamedNodeMap attrs = element.getAttributes();
        // Every attribute is written in document order, and a single END after the last one closes
        // the attribute list that the 0x80 tag bit announced.
        for( int ii = 0; ii < attrs.getLength(); ii++ ) {
            Attr attr = (Attr)attrs.item( ii );
            String name = attr.getName();
            String localName = attr.getLocalName();
            String namespaceUri = attr.getNamespaceURI();
            String value = attr.getValue();
            writeAttribute(outem, name, value);
        }
        outem.write(END);
    }

    /**
     * Writes an attribute (and its value) to the output stream
     * @param outstr the stream that gets the data for this attribute
     * @param name the attribute tag
     * @param value the value assigned to the attribute
     */
    private void writeAttribute(OutputStream outstr, String name, String value)
        throws IOException
    {
        Hashtable attrCodeTable = (Hashtable)attrStartTable.get( currentPage );

        Hashtable attrValueCodeTable = (Hashtable)attrValueTable.get( currentPage );
        String suffixString = null;
        Integer attributeToken = null;
        Integer attributeTokenWithValue = null;

        // Without an attribute-start table for the current page, no code is tried and the name
        // always goes out as a LITERAL string reference.
        if( attrCodeTable != null ){
            attributeToken = (Integer) attrCodeTable.get(name);
            suffixString = value;
            StringBuffer attributeBuffer = new StringBuffer( name );
            attributeBuffer.append( '=' );
            attributeBuffer.append( value );

            // Longest registered "name=value" prefix wins; the rest is written inline
            for (int i = attributeBuffer.length(); i > name.length() && attributeTokenWithValue == null; --i) {
                // Prefixes shrink down to "name=", whose suffix is the whole value: for
                // href="http:x" with "href=http:" registered, that code is written and "x" follows
                // inline.
                attributeTokenWithValue = (Integer) attrCodeTable.get( attributeBuffer.substring(0, i) );
                suffixString = attributeBuffer.substring( i );
            }
        }

        // A name=value prefix match wins over a plain name match; the plain name code is used only
        // when no prefix is registered.
        if (attributeTokenWithValue == null) {
            attributeTokenWithValue = attributeToken;
        }

        if (attributeTokenWithValue != null) {
            outstr.write(attributeTokenWithValue.intValue());
        } else {
            // An unknown name goes out as LITERAL plus the name's string-table offset, and the
            // whole value follows inline.
            int nameStringToken = -1;
            nameStringToken = addString(name);
            outstr.write(LITERAL);
            writeMultiByteInt(outstr, nameStringToken);
            suffixString = value;
        }
        // An empty value writes no STR_I, so the attribute token stands alone.
        if (suffixString.length() > 0) {
            outstr.write(STR_I);
            outstr.write(suffixString.getBytes("UTF-8"));
            outstr.write(0);
        }
    }

    /**
     * Writes the contents of an entity reference to the output.
     * @param outstr the stream that receives the bytes for the output
     */
    private void writeEntityReference(TokenTreeOutputStream outstr, EntityReference er)
        throws IOException
    {
        // Entity contents are written in place, as if they were the element's own children,
        // recursing through nested references.
        NodeList children = er.getChildNodes();
        int numChildren = children.getLength();

        for (int i = 0; i < numChildren; i++) {

            Node node = children.item(i);
            switch (node.getNodeType()) {
                case Node.ENTITY_REFERENCE_NODE:
                    writeEntityReference(outstr, (EntityReference)node);
                    break;
                case Node.ELEMENT_NODE:
                    writeElement(outstr, (Element)node);
                    break;
                // Entity nodes, and every node type not listed, including comments, produce no
                // output.
                case Node.ENTITY_NODE:
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    writeProcessingInstruction(outstr, (ProcessingInstruction)node);
                    break;
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    outstr.write(STR_I);
                    outstr.write(node.getNodeValue().getBytes("UTF-8"));
                    outstr.write(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the contents of an element to the output.
     * @param outstr the stream that receives the bytes for the output
     */
    private void writeElement(TokenTreeOutputStream outstr, Element element)
        throws IOException
    {
        String tagName = element.getTagName();
        String localName = element.getLocalName();

        String namespaceUri = element.getNamespaceURI();

        outstr.markNode();
        // An unregistered tag becomes LITERAL (0x04), and its name's string offset is written
        // right after the token byte.
        int tagToken = lookupToken( tagTable, tagName );
        int tagStringToken = -1;

        if (tagToken == 0) {
            tagStringToken = addString(tagName);
            tagToken = LITERAL;    // Sub-type
        }

        boolean hasAttributes = element.hasAttributes();
        boolean hasChildNodes = element.hasChildNodes();

        // The flags combine with the code: code 5 with attributes and children is written as 0xC5,
        // and an unknown tag with children only as 0x44.
        if (hasAttributes) {
            tagToken |= 0x80;
        }
        if (hasChildNodes) {
            tagToken |= 0x40;
        }
        outstr.write(tagToken);
        if (tagStringToken != -1) {
            writeMultiByteInt(outstr, tagStringToken);
        }

        if (hasAttributes) {
            writeAttributes(outstr, element);
        }

        // Content and its END are written only when children exist, matching the 0x40 bit; descend
        // and ascend are called only here, as a matched pair.
        if (hasChildNodes) {
            NodeList children = element.getChildNodes();
            int numChildren = children.getLength();
            outstr.descend();

            for (int i = 0; i < numChildren; i++) {
                Node node = children.item(i);
                switch (node.getNodeType()) {
                    case Node.ENTITY_REFERENCE_NODE:
                        writeEntityReference(outstr, (EntityReference)node);
                        break;
                    case Node.ELEMENT_NODE:
                        writeElement(outstr, (Element)node);
                        break;
                    case Node.ENTITY_NODE:
                        break;
                    case Node.PROCESSING_INSTRUCTION_NODE:
                        writeProcessingInstruction(outstr, (ProcessingInstruction)node);
                        break;
                    case Node.TEXT_NODE:
                    case Node.CDATA_SECTION_NODE:
                        outstr.write(STR_I);
                        outstr.write(node.getNodeValue().getBytes("UTF-8"));
                        outstr.write(0);
                        break;
                    default:
                        break;
                }
            }

            outstr.write(END);
            outstr.ascend();  // Go back to the prior node
        }
    }

    /**
     * This method parses and encodes a stream containing XML.  The encoded document is written to the output stream that is passed to this method.
     * @param input the XML input stream to encode.
     * @param output the output stream to write the encoded WBXML data to.
     * @throws SAXException when there is a parsing error.
     * @throws IOException if the encoded document can't be written to the output stream.
     * @see WBXMLBuilder#setCodebookUri setCodebookUri
     */
    public void encodeStream( InputStream input, OutputStream output, boolean useCodebook, boolean createVersion28Codebook, OutputStream codebookOutput, WapDocumentType dt ) throws SAXException, IOException {
        // Loading external DTDs, validation and external entities are all switched off before
        // parsing, and this instance is set as the entity resolver.
        DOMParser parser = new DOMParser();
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.setFeature("http://xml.org/sax/features/validation", false);
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        InputSource is = new InputSource(input);
        parser.setEntityResolver(this);
        parser.parse(is);
        encodeDocumentWithCodebook( parser.getDocument(), output, useCodebook, createVersion28Codebook, codebookOutput, dt );
    }

    /**
     * Encodes a DOM document for transmission over the wire.
     * <p>
     * This simplified version of the encodeDocument() method does not allow the use of
     * external codebooks.
     * </p>
     * @param document the DOM document to encode.
     * @param output the output stream to write the encoded bytes to.
     * @see WBXMLBuilder#encodeDocumentWithCodebook encodeDocumentWithCodebook
     */
    public void encodeDocument( Document document, OutputStream output ) throws SAXException, IOException {
        // Uses whatever tables are already registered, with the generic version byte and no
        // codebook.
        encodeDocumentWithCodebook( document, output, false, false, null, null );
    }

    /**
     * Encodes a DOM document for transmission over the wire.
     *
     * The body is encoded into a local buffer first, then the header, the string table
     * and the body are written to the output stream.
     *
     * @param document the DOM document to encode.
     * @param output the output stream onto which the encoded WBXML document is written after it has been encoded.
     * @throws SAXException when there is a parsing error.
     * @throws IOException if the encoded document can't be written to the output stream.
     */
    public void encodeDocumentWithCodebook( Document document, OutputStream output, boolean useCodebook, boolean createVersion28Codebook, OutputStream codebookOutput, WapDocumentType dt ) throws SAXException, IOException {
        DocumentType type = document.getDoctype();
        String systemId = null;
        String publicId = null;

        if( type != null ) {  // type can be null
            systemId = type.getSystemId();
            publicId = type.getPublicId();
        }
        // Without DOCTYPE ids, the system id falls back to the part of xsi:schemaLocation after
        // its first space, so "urn:a s.xsd" gives "s.xsd"; a value with no space leaves it null.
        if( (systemId == null) && (publicId == null) ){
            String attrName = "schemaLocation";
            String namespaceUri = "http://www.w3.org/2001/XMLSchema-instance";
            String schemaLocation = document.getDocumentElement().getAttributeNS( namespaceUri, attrName );
            int positionInSystemId;
            if( (schemaLocation != null) && ((positionInSystemId = schemaLocation.indexOf( ' ' )) != -1) ) {
                systemId = schemaLocation.substring( positionInSystemId + 1 );
            }
        }

        byte version = GENERIC_VERSION; //Default version initialization

        //Check this is a WML document
        if( createVersion28Codebook ) {
            if( publicId != null && publicId.startsWith( "-//ALNOLIO//DTD WML 1." )) {
                //Standard WML uses the built-in WML token tables
                final char version_string = publicId.charAt(23);
                // The characters '0', '1' and '2' select the matching WML version byte, and any
                // other character selects 1.3.
                switch ( version_string ) {
                    case '0' :
                        version = WML_VERSION_1_0;
                        break;
                    case '1' :
                        version = WML_VERSION_1_1;
                        break;
                    case '2' :
                        version = WML_VERSION_1_2;
                        break;
                    default :
                        version = WML_VERSION_1_3;
                        break;
                }
            } else if( publicId != null ) {
                // For any other public id, a known WapDocumentType supplies the version byte and
                // the three tables; an unknown id leaves the version generic.
                WapDocumentType docType = WapContentTranscoder.findDocumentType(publicId);
                if (docType != null) {
                    version = docType.getPageId();
                    setTagTable(docType.getAttrStartTable());
                    setAttrStartTable(docType.getAttrValueTable());
                    setAttrValueTable(docType.getTagTable());
                }
            }
        }

        // Any WML version byte, however it was chosen, replaces all three tables with
        // WmlTokenSet's.
        if (version == WML_VERSION_1_0 || version == WML_VERSION_1_1 || version == WML_VERSION_1_2 || version == WML_VERSION_1_3) {
            setTagTable(WmlTokenSet.tagCodes);
            setAttrStartTable(WmlTokenSet.attrCodes);
            setAttrValueTable(WmlTokenSet.valueCodes);
        } else if( version == GENERIC_VERSION && useCodebook ) {
            if( dt == null ) {
                // Loading a schema from an http system id records that id as codebookUri, so a
                // later encode on this instance takes the codebookUri branch instead.
                if( (codebookUri == null) && (systemId != null) && systemId.startsWith( "http://" ) ) {
                    //Fetch codebook from DTD, compute its hash, build code table for sending..
                    final CodebookBuilder codeBook = new CodebookBuilder();
                    codeBook.loadSchemaFromUrl(systemId);

                    setTagTable(codeBook.getAttrStartTable());
                    setAttrStartTable(codeBook.getAttrValueTable());
                    setAttrValueTable(codeBook.getTagTable());
                    codebookName = codeBook.getHashHex();
                    // The codebook is written out only when it produced a hash name and a codebook
                    // stream was given.
                    if( (codebookName != null) && (codebookOutput != null) )
                    {
                        codeBook.writeCodebook(codebookOutput);
                    }
                    codebookUri = systemId;
                } else if( codebookUri != null ) {
                    final CodebookBuilder codeBook = new CodebookBuilder();
                    // file: URIs are opened as local files, and a malformed URI is rethrown as an
                    // IOException.
                    if (codebookUri.startsWith("file:"))
                    {
                        try {
                            final File codeBookFile = new File( new URI( codebookUri ));
                            codeBook.loadCodebookStream( codebookUri, new FileInputStream( codeBookFile ));
                        } catch(URISyntaxException x) {
                            throw new IOException(x.toString());
                        }
                    } else {
                        codeBook.loadCodebookFromUrl(codebookUri);
                    }

                    codebookName = codeBook.getHashHex();
                    if( (codebookName != null) && (codebookOutput != null) )
                    {
                        codeBook.writeCodebook(codebookOutput);
                    }

                    setTagTable(codeBook.getAttrStartTable());
                    setAttrStartTable(codeBook.getAttrValueTable());
                    setAttrValueTable(codeBook.getTagTable());
                }
            } else {
                setTagTable( dt.getAttrStartTable() );
                setAttrStartTable( dt.getAttrValueTable() );
                setAttrValueTable( dt.getTagTable() );
            }
        }

        // Write WBXML header
        output.write(0x03);  // Version
        // The three header bytes go straight to output, before the string table is known.
        output.write(version);
        output.write(0x6A);  // Charset (UTF-8)
        // The body goes to a buffer first because encoding it adds strings to the table, and the
        // table must be written ahead of the body.
        ByteArrayOutputStream encodedOutput = new ByteArrayOutputStream();
        BufferedOutputStream outputStream = new BufferedOutputStream( encodedOutput );
        DataOutputStream dataOutput = new DataOutputStream( outputStream );
        TokenTreeOutputStream outstr = new TokenTreeOutputStream( dataOutput );

        NodeList children = document.getChildNodes();
        int numChildren = children.getLength();

        // Only top-level elements and processing instructions are encoded; the DOCTYPE, comments
        // and other top-level nodes are skipped.
        for( int ii = 0; ii < numChildren; ii++ ) {
            Node child = children.item(ii);
            switch(child.getNodeType()) {
                case Node.ELEMENT_NODE:
                    writeElement(outstr, (Element) child);
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    writeProcessingInstruction(outstr, (ProcessingInstruction) child);
                    break;
                default:
                    break;
            }
        }

        // A prefixed Base64 form of the body is appended as the last string-table entry, after
        // every body string, so offsets already written in the body stay valid.
        encodedBytes = outstr.toBytes();
        String encodedString = new String( Base64Util.encodeBase64( encodedBytes ) );
        addString( "X-RIM-TBL:" + encodedString );
        writeStringTable(output);
        // Flushing moves the buffered bytes into encodedOutput before they are copied out after
        // the string table.
        outputStream.flush();
        byte[] encodedOutputArray = encodedOutput.toByteArray();
        output.write( encodedOutputArray );

    }

    public String getCodebookName() {
        return codebookName;
    }

    public static void main( String[] argv ) {
        if( argv.length < 2 ) {
            System.out.println( "Usage WBXMLBuilder file.xml file.wbxml [http://.../inputcb.xml | file:...inputcb.xml | outputcb.wbxml]" );
            System.out.println( "inputcb.xml - Use this codebook to encode the wbxml file (Must use http or file to retrieve)" );
            System.out.println( "outputcb.wbxml - Output this codebook that is generated automatically by DTD/XSD" );
            return;
        }
        try {
            final WBXMLBuilder wbxmlBuilder = new WBXMLBuilder();
            final FileInputStream input = new FileInputStream( argv[ 0 ] );
            final FileOutputStream output = new FileOutputStream( argv[ 1 ] );

            FileOutputStream cbOutputStream = null;


            if( argv.length == 3 ) {
                if( argv[ 2 ].startsWith( "http://" ) || argv[2].startsWith( "file:" ) ) {
                    wbxmlBuilder.setCodebookUri( argv[ 2 ] );
                    wbxmlBuilder.encodeStream( input, output, true, false, null, null );
                } else {
                    cbOutputStream = new FileOutputStream( argv[ 2 ] );
                    wbxmlBuilder.encodeStream( input, output, true, false, cbOutputStream, null );
                }
            } else {
                wbxmlBuilder.encodeStream( input, output, false, false, null, null );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
}
