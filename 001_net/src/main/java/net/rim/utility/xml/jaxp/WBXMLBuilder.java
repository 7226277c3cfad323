/*
 * Converts a parsed XML DOM into a WBXML byte stream. parse reads the XML with external DTD
 * loading and validation turned off, then documentParse picks the token tables and walks the tree.
 * The tables come from the built-in WML tables, a supplied codebook, a provider codebook, or one
 * built from the document's DTD or schema URL. Known names become page-0 tokens, and unknown ones
 * become LITERAL references into a string table. String offsets are only final after the walk, so
 * the body is buffered and written after the header and string table. Tables, string entries and
 * the codebook URL live in instance fields and carry over between conversions, so setters must run
 * before parse.
 */
package net.rim.utility.xml.jaxp;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.rim.utility.PageTable;
import net.rim.web.utilities.base64.Base64;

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
 * <p>Title: WBXMLBuilder</p>
 * <p>Description: Converts well formed XML document into a WBXML document</p>
 *
 */

public class WBXMLBuilder implements EntityResolver {
    // WBXML tokens
    public static final int SWITCH_PAGE = 0x00;
    public static final int END = 0x01;
    public static final int ENTITY = 0x02;
    public static final int STR_I = 0x03;
    public static final int LITERAL = 0x04;
    /**
     * Global extension, processing-instruction and literal-with-content tokens. The literal
     * variants equal LITERAL with bit 0x40 (content) and/or 0x80 (attributes) set, the same bits
     * writeElement ORs into tag tokens.
     */
    public static final int EXT_I_0 = 0x40;
    public static final int EXT_I_1 = 0x41;
    public static final int EXT_I_2 = 0x42;
    public static final int PI = 0x43;
    public static final int LITERAL_C = 0x44;
    public static final int EXT_T_0 = 0x80;
    public static final int EXT_T_1 = 0x81;
    public static final int EXT_T_2 = 0x82;
    public static final int STR_T = 0x83;
    public static final int LITERAL_A = 0x84;
    /**
     * LITERAL_AC (0xC4) is exactly what writeElement produces for an unknown tag with both
     * attributes and children: 0x04 | 0x80 | 0x40.
     */
    public static final int EXT_I_0_BASE = 0xC0;
    public static final int EXT_I_1_BASE = 0xC1;
    public static final int EXT_I_2_BASE = 0xC2;
    public static final int OPAQUE = 0xC3;
    public static final int LITERAL_AC = 0xC4;

    // WBXML Public ID
    public static final byte DEFAULT_PUBLIC_ID = (byte) 0x01;
    /**
     * Public identifier bytes; documentParse writes the chosen one as the second header byte, and
     * any of the four WML values makes it load DefaultWMLTables.
     */
    public static final byte WML_1_0_PUBLIC_ID = (byte) 0x02;
    public static final byte WML_1_1_PUBLIC_ID = (byte) 0x04;
    public static final byte WML_1_2_PUBLIC_ID = (byte)0x09;
    public static final byte WML_1_3_PUBLIC_ID = (byte)0x0A;

    //Entry of the WBXML string table
    private static class StringEntry {
        /**
         * Byte offset of this string inside the WBXML string table, which is the value written
         * after LITERAL and LITERAL_A tokens.
         */
        public int offset;
        public byte[] bytes;
    }

    // Token Tables
    private PageTable tagTable = new PageTable();
    private PageTable attrStartTable = new PageTable();
    private PageTable attrValueTable = new PageTable();

    private URL _url = null;
    private String codebookUrl = null;
    private CodeBookProvider codeBookProvider = null;
    /**
     * Entries in insertion order, so each offset can be computed from the previous entry;
     * stringOffsets maps the same strings to offsets so repeats reuse one entry. No method in this
     * class removes entries, so they accumulate across conversions on one builder.
     */
    private List stringEntries = new ArrayList();
    private Map stringOffsets = new HashMap();
    /**
     * Nothing in this class changes this value, so lookups and attribute encoding always use page
     * 0 and no SWITCH_PAGE token is ever emitted.
     */
    private int currentPage = 0;

    /**
     * Filled by documentParse from the IndexedOutputStream after the body is written; null until
     * the first conversion.
     */
    private byte[] tagIndexTable = null;
    
    private String codeBookHash = null;

    /**
     * Backslashes are turned into forward slashes so a Windows working directory can be found
     * inside a decoded file: URL in resolveEntity.
     */
    private static String userDirectory = System.getProperty("user.dir").replace('\\', '/');

    //--------------------------------------------------------------------------
    // Construction

    public WBXMLBuilder() {
    }

    //--------------------------------------------------------------------------
    // Utility

    /**
     * Gets a Hashtable that contains mappings between supplied tokens and
     * position in array.
     * @param tokens the array of Strings to use as tokens
     * @return the Hashtable containing token/position mappings
     */
    private Hashtable buildTokenTable(Object[] tokens) {
        // Tokens are assigned from 0x05 because 0x00–0x04 are global WBXML tokens. Index 0 gets
        // 0x05 and index 3 gets 0x08. A duplicate name keeps the later index, and a null element
        // makes Hashtable.put throw.
        Hashtable table = new Hashtable((int) (tokens.length * 1.5));
        for (int i = 0; i < tokens.length; i++)
            table.put(tokens[i], Integer.valueOf(0x05 + i));
        return table;
    }

    /**
     * Looks for the specified token in the given page table and returns its
     * WBXML codepage token.
     * @param table the PageTable to use for lookup
     * @param name the name of the token to lookup
     * @return the hexadecimal value of the token corresponding to string
     */
    private int lookupToken(PageTable table, String name) {
        // A missing page or name returns 0, which is the SWITCH_PAGE value. writeElement treats
        // that 0 as "not found" and falls back to a literal.
        Hashtable l = (Hashtable) table.get(currentPage);
        if (l != null) {
            Integer token = (Integer) l.get(name);
            if (token != null)
                return token.intValue();
        }
        return 0;
    }

    private int addStringEntry(String str) {
        // A string seen before returns its stored offset, so each distinct string appears once in
        // the table however many elements use it.
        Integer offset = (Integer) stringOffsets.get(str);
        if (offset != null)
            return offset.intValue();
        StringEntry entry = new StringEntry();
        try {
            entry.bytes = str.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            //Should not occur
            entry.bytes = str.getBytes();
        }

        // Each offset is the previous offset plus its byte length plus 1 for the null terminator.
        // For example, "a" gets 0, "bc" gets 2, and the next string gets 5. Lengths are UTF-8 byte
        // counts, not char counts.
        entry.offset = 0;
        if (stringEntries.size() > 0) {
            StringEntry last = (StringEntry)stringEntries.get(stringEntries.size()-1);
            entry.offset = last.offset + last.bytes.length + 1;
        }
        stringEntries.add(entry);
        stringOffsets.put(str, Integer.valueOf(entry.offset));
        return entry.offset;
    }

    /**
     * Encodes value as a WBXML mb_u_int32: 7-bit groups, most significant first, with bit 0x80 on
     * every byte but the last. For example, 300 splits into 0x2C and 0x02, so it writes 0x82 then
     * 0x2C. Values must be non-negative. Five bytes hold 35 bits, which covers any int.
     */
    static void writeMultiByteInt(OutputStream out, int value) throws IOException {
        byte[] bytes = new byte[5];
        int index = 0;
        do {
            bytes[index++] = (byte) (value & 0x7F);
            value >>= 7;
        } while (value != 0);
        // Groups were collected least significant first, so they are written in reverse. All but
        // the final low group get the continuation bit.
        while (index > 1) {
            index--;
            out.write(bytes[index] | 0x80);
        }
        out.write(bytes[0]);
    }

    private void writeStringTable(OutputStream out) throws IOException {
        int length = 0;
        int size = stringEntries.size();
        if (size > 0) {
            StringEntry last = (StringEntry)stringEntries.get(stringEntries.size()-1);
            // The table length is computed the same way as the next offset in addStringEntry, so
            // it counts every byte including terminators. An empty table writes a single 0.
            length = last.offset + last.bytes.length + 1;
        }
        writeMultiByteInt(out, length);
        for (int i = 0; i < size; i++) {
            out.write(((StringEntry)stringEntries.get(i)).bytes);
            out.write(0);
        }
    }







    //--------------------------------------------------------------------------
    // Public Methods

    /**
     * Sets the default tag table to the given page table.
     * @param table contains the given table
     */

    public void setTagTable(PageTable table) {
        // Replaces the whole tag table, unlike the other overloads, which add pages into the
        // current one.
        tagTable = table;
    }

    /**
     * Adds a new WML Tag Table to the existing Tag Table.
     * @param page the page number of this table
     * @param tags the array with the tags for each page.  Each index of the table will be mapped
     * to the token hex values starting with 0x05
     */

    public void setTagTable(int page, String[] tags) {
        // Puts one page into the current table, overwriting any earlier entry for that page
        // number.
        tagTable.put(page, buildTokenTable(tags));
    }

    /**
     * Adds an entire PageTable to the main tag table.
     * @param tables contains the given table
     */
    public void setTagTable(Vector tables) {
        // Vector position i becomes page i, and each inner Vector's order fixes its tokens
        // starting at 0x05.
        for (int i=0;i<tables.size();i++)
        {
            Vector l= (Vector)tables.elementAt(i);
            tagTable.put(i, buildTokenTable(l.toArray()));
        }
    }

    /**
     * Sets the default Attribute Start Table to the given page table.
     * @param table contains the given table
     */

    public void setAttrStartTable(PageTable table) {
        attrStartTable = table;
    }

    /**
     * Adds a new WML Attribute Start Table to the existing Attribute Start Table
     * @param page       the page number of this table
     * @param tags the array with the tags for each page.  Each index of the table will be mapped
     * to the token hex values starting with 0x05
     */

    public void setAttrStartTable(int page, String[] tags) {
        attrStartTable.put(page, buildTokenTable(tags));
    }

    /**
     * Adds an entire PageTable to the main attribute start table.
     * @param tables contains the given table
     */
    public void setAttrStartTable(Vector tables) {
        for (int i=0;i<tables.size();i++)
        {
            Vector l= (Vector)tables.elementAt(i);
            attrStartTable.put(i, buildTokenTable(l.toArray()));
        }
    }

    /**
     * Sets the default Attribute Value Table to the given page table.
     * @param table contains the given table
     */

    public void setAttrValueTable(PageTable table) {
        attrValueTable = table;
    }

    /**
     * Adds a new XML Attribute Value Table to the existing Attribute Value Table
     * @param page       the page number of this table
     * @param tags the array with the tags for each page.  Each index of the table will be mapped
     * to the token hex values starting with 0x05
     */

    public void setAttrValueTable(int page, String[] tags) {
        attrValueTable.put(page,buildTokenTable(tags));
    }

    /**
     * Gets the tag index table produced by the last document conversion.
     */

    public byte[] getTagIndexTable() {
        return tagIndexTable;
    }


    @Override
    public InputSource resolveEntity(String publicID, String systemID) throws IOException {
        if (systemID.toLowerCase().startsWith("http://")) {
            // Just return the system id and let the SAX parser open and fetch.
            return null;
        }
        else if (systemID.toLowerCase().startsWith("file:")) {
            //file system/classpath
            //The system id may look like file:///C:/blackberry/... or file:/C:/blackberry/..
            //and contain escapes like %20, so it is decoded first
            String decodedID = URLDecoder.decode(systemID,"UTF-8");
            int idx = decodedID.indexOf(userDirectory);
            if (idx != -1) {
                //starts with file: and there is the current directory  in there
                int pos = idx + userDirectory.length()+1;
                String file = decodedID.substring(pos);
                URL url = new URL(_url,file);
                return (new InputSource(url.openStream()));
            }
            else {
                throw new IOException("Cannot access " + systemID);
            }
        }

        // Any other id is resolved relative to _url. If _url was never set, a relative id has no
        // protocol and new URL throws MalformedURLException.
        URL url = new URL(_url, systemID);
        return (new InputSource(url.openStream()));
    }

    public void setURL(URL u) {
        _url = u;
    }

    public void setCodebookURL(String u) {
        codebookUrl = u;
    }

    public String getCodebookURL() {
        return codebookUrl;
    }

    public void setCodeBookProvider(CodeBookProvider prov) {
        codeBookProvider = prov;
    }

    private void writeProcessingInstruction(OutputStream out, ProcessingInstruction e) throws IOException {
        // The target is interned before anything is written so its offset is known when it follows
        // LITERAL_A; the data is sent inline as a null-terminated STR_I string.
        int offset = addStringEntry(e.getTarget());

        out.write(PI);
        out.write(LITERAL_A); //Always assume literal

        //Get the offset of the string from the strings table
        writeMultiByteInt(out, offset);

        String data = e.getData();
        out.write(STR_I);
        out.write(data.getBytes("UTF-8"));
        out.write(0);
        out.write(END);
    }

    private void writeAttributes(OutputStream out, Element e) throws IOException {
        // Each attribute becomes a start token or literal plus optional inline value. The single
        // END written after the loop closes the list, as WBXML requires whenever the tag's 0x80
        // bit was set.
        NamedNodeMap attributes = e.getAttributes();
        for (int i=0;i<attributes.getLength();i++)
        {
            Attr a = (Attr)attributes.item(i);
            writeAttribute(out, a.getName(), a.getValue());
        }
        out.write(END); //END Attribute List
    }

    private void writeAttribute(OutputStream out, String attrName, String attrValue) throws IOException {
        Hashtable l = (Hashtable)attrStartTable.get(currentPage);
        Integer nameToken = null;
        Integer token = null;
        String value = null;
        if (l != null) {
            nameToken = (Integer)l.get(attrName);
            value = attrValue;
            String fullName = attrName+'='+attrValue;

            int max = fullName.length();

            // Prefer the longest "name=value" prefix found in the table
            for (int i=max;i>attrName.length() && token == null;i--) {
                token = (Integer)l.get(fullName.substring(0, i));
                value = fullName.substring(i);
            }
        }
        // If no name=value prefix matched, the bare name token is used. If the name is also
        // missing, or the page has no table, the attribute becomes a LITERAL string-table
        // reference.
        if (token == null)
            token = nameToken;

        //TODO: Add support for page switch index
        if (token != null) {
            out.write(token.intValue());
        }
        else {
            //Get the string offset
            int offset = addStringEntry(attrName);
            out.write(LITERAL);
            //Get the offset of the string from the strings table
            writeMultiByteInt(out, offset);

            // Reset because the prefix loop may have left value holding a trailing slice of
            // "name=value", or null when the page has no table.
            value = attrValue;
        }

        // An empty value writes no STR_I at all, so the attribute is encoded as its start token
        // alone.
        if (value.length() > 0) {
            out.write(STR_I);
            out.write(value.getBytes("UTF-8"));
            out.write(0);
        }
    }

    private void writeEntityReference(IndexedOutputStream out, EntityReference er) throws IOException {
        // The reference itself produces no token; its expanded children are encoded in place.
        // Comments and other node types are dropped.
        NodeList children = er.getChildNodes();
        for (int i=0;i<children.getLength();i++) {
            Node n = children.item(i);
            switch(n.getNodeType()) {
                case Node.ELEMENT_NODE:
                    writeElement(out, (Element)n);
                    break;
                case Node.CDATA_SECTION_NODE:
                case Node.TEXT_NODE:
                    out.write(STR_I);
                    out.write(n.getNodeValue().getBytes("UTF-8"));
                    out.write(0);
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    writeProcessingInstruction(out, (ProcessingInstruction)n);
                    break;
                case Node.ENTITY_REFERENCE_NODE:
                    writeEntityReference(out, (EntityReference)n);
                    break;
            }
        }
    }

    private void writeElement(IndexedOutputStream out, Element e) throws IOException {
        // Attempt to find index of Element NAME in tag table
        String tagName = e.getTagName();
        // startElement, startContent and endContent mark element and content boundaries on the
        // IndexedOutputStream, whose getIndexTable result becomes tagIndexTable. endContent is
        // only called for elements with children.
        out.startElement();
        int tableIndex = lookupToken(tagTable, tagName);
        int offset = -1;
        if (tableIndex == 0) {
            // no such entry in the table - treat it as a literal string

            // The bytes need to be added to the string table, since we only know this might not
            // be the first time this is used, we'll use a cache of strings to index values.
            offset = addStringEntry(tagName);

            tableIndex = LITERAL;
        }

        /************************************************
         * write tag, and save current pos, then write  *
         * attributes                                   *
         ***********************************************/

        // Determine if this node has any attributes or children
        boolean hasAttributes  = e.hasAttributes();
        boolean hasChildren    = e.hasChildNodes();

        if (hasAttributes) {
            // For example, tag token 0x05 with attributes and children becomes 0xC5, and an
            // unknown tag becomes 0xC4 followed by the multi-byte string offset.
            tableIndex |= 0x80; // turn on MSB of tag token to set "attribute" bit
        }
        if (hasChildren) {
            tableIndex |= 0x40; // turn on bit 6 of tag token to set "content" bit
        }
        // write out this element's tag token
        out.write(tableIndex);

        // If this element's tag name was not found in the tag table, write literal tag name
        if (offset != -1) {
            writeMultiByteInt(out, offset);
        }

        // Process ELEMENT attributes
        if (hasAttributes) {
            writeAttributes(out, e);
        }

        // Process ELEMENT content - if any exists, of course
        if (hasChildren) {
            NodeList children = e.getChildNodes();
            out.startContent();
            // Text and CDATA are written inline as null-terminated UTF-8. Comment nodes and other
            // types hit no case and are dropped from the output.
            for (int i=0;i<children.getLength();i++){
                Node n = children.item(i);
                switch(n.getNodeType()){
                    case Node.ELEMENT_NODE:
                        writeElement(out, (Element)n);
                        break;
                    case Node.TEXT_NODE:
                    case Node.CDATA_SECTION_NODE:
                        out.write(STR_I);
                        out.write(n.getNodeValue().getBytes("UTF-8"));
                        out.write(0);
                        break;
                    case Node.PROCESSING_INSTRUCTION_NODE:
                        writeProcessingInstruction(out, (ProcessingInstruction)n);
                        break;
                    case Node.ENTITY_REFERENCE_NODE:
                        writeEntityReference(out, (EntityReference)n);
                        break;
                }
            }
            // An END is written only when the content bit was set. Childless elements have no
            // content to close.
            out.write(END); // Write explicit END token
            out.endContent();
        }
    }

    /**
     * Creates a WBXML document from an XML source.  Starts the parsing of the XML source.
     *
     * @param source            Contains the XML source.
     * @param out               Writes out the WBXML stream.
     */

    public void parse(InputStream source, OutputStream out, boolean useCodeBook,
            boolean includeCodebookHash, OutputStream codebookOut, CodeBook codebook) throws
            SAXException, IOException {
        DOMParser parser = new DOMParser();
        //Turn off the validation features.  We check for wellformedness only
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.setFeature("http://xml.org/sax/features/validation", false);
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        InputSource is = new InputSource(source);
        parser.setEntityResolver(this);
        parser.parse(is);
        Document document = parser.getDocument();
        documentParse(document, out, useCodeBook, includeCodebookHash, codebookOut, codebook);
    }

    public void documentParse(Document document, OutputStream out) throws SAXException, IOException {
        // Uses no codebook and no public-id lookup, so only tables already set on the builder are
        // applied.
        documentParse(document, out, false, false, null, null);
    }

    public void documentParse(Document document, OutputStream out, boolean useCodeBook,
            boolean includeCodebookHash, OutputStream codebookOut, CodeBook codebook) throws SAXException, IOException {
        DocumentType doctype = document.getDoctype();
        String systemid = (doctype==null) ? null: doctype.getSystemId();
        String publicid = (doctype==null) ? null: doctype.getPublicId();
        // Without a DOCTYPE, the system id is taken from xsi:schemaLocation, whose value is
        // namespace/location pairs. Everything after the first space is used as the location. An
        // absent attribute gives an empty string in DOM, which has no space and so changes
        // nothing.
        if (systemid ==null && publicid == null) {
                //Try to see if there is a XML schema mention
	        Element e = document.getDocumentElement();
	        String url = e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation");
	        if (url != null) {
	            int idx = url.indexOf(' ');
	            if (idx != -1) {
	                systemid = url.substring(idx+1);
	            }
	        }
	    }

        byte pubID = DEFAULT_PUBLIC_ID;
        // Public-id detection only runs when includeCodebookHash is true. Otherwise pubID stays
        // DEFAULT_PUBLIC_ID and only the useCodeBook branch below can change tables.
        if (includeCodebookHash) {
            if (publicid != null && publicid.startsWith("-//ALNOLIO//DTD WML 1.")) {
                // The character at index 23 chooses the WML version byte, and any unlisted
                // character falls to 1.3.
                switch(publicid.charAt(23)) {
                    case '0':
                        pubID = WML_1_0_PUBLIC_ID;
                        break;
                    case '1':
                        pubID = WML_1_1_PUBLIC_ID;
                        break;
                    case '2':
                        pubID = WML_1_2_PUBLIC_ID;
                        break;
                    case '3':
                    default:
                        pubID = WML_1_3_PUBLIC_ID;
                        break;
                }
            }
            else if (publicid != null && codeBookProvider != null) {
                // A provider codebook adds its tables page by page through the Vector setters and
                // supplies its own public id. If that id is a WML one, the block below then
                // replaces the tables with the WML defaults.
                CodeBook customCodeBook = codeBookProvider.getCodeBook(publicid);
                if (customCodeBook != null) {
                    pubID = customCodeBook.getPublicIdentifier();
                    setTagTable(customCodeBook.getTagTables());
                    setAttrStartTable(customCodeBook.getAttrStartTables());
                    setAttrValueTable(customCodeBook.getAttrValueTables());
                }
            }
        }

        if (pubID == WML_1_0_PUBLIC_ID || pubID == WML_1_1_PUBLIC_ID ||
            pubID == WML_1_2_PUBLIC_ID ||pubID == WML_1_3_PUBLIC_ID) {
            //Use the default WML token tables
            setTagTable(DefaultWMLTables.TAG_TABLE);
            setAttrStartTable(DefaultWMLTables.ATTR_START_TABLE);
            setAttrValueTable(DefaultWMLTables.ATTR_VALUE_TABLE);
        }
        else if (pubID == DEFAULT_PUBLIC_ID && useCodeBook) {
            if (codebook != null) {
                setTagTable(codebook.getTagTables());
                setAttrStartTable(codebook.getAttrStartTables());
                setAttrValueTable(codebook.getAttrValueTables());
            }
            else if (codebookUrl==null && systemid != null && systemid.startsWith("http://")) {
                CodebookBuilder codebookBuilder = new CodebookBuilder();

                codebookBuilder.buildCodeBook(systemid);
                setTagTable(codebookBuilder.getTagTables());
                setAttrStartTable(codebookBuilder.getAttrStartTables());
                setAttrValueTable(codebookBuilder.getAttrValueTables());

                codeBookHash = codebookBuilder.getAutoCodebookHash();
                if (codeBookHash != null && codebookOut != null) {
                    //If we are writing out the codebook XML code base hash, then we also
                    //want to write out the autogenerated codebook
                    codebookBuilder.outputCodeBook(codebookOut);
                }
                // Storing the system id means later conversions on this builder skip regeneration
                // and load that URL through the codebookUrl branch instead.
                codebookUrl = systemid;
            }
            else if (codebookUrl != null) {
                CodebookBuilder codebookBuilder = new CodebookBuilder();
                if (codebookUrl.startsWith("file:")) {
                    try {
                        // A file: URL is converted through URI to a File. A malformed URI is
                        // rethrown as IOException so callers handle a single exception type.
                        File file = new File(new URI(codebookUrl));
                        FileInputStream fin = new FileInputStream(file);
                        codebookBuilder.buildFromCodebook(codebookUrl, fin);
                    }                    
                    catch (URISyntaxException ex)
                    {
                        throw new IOException(ex.toString());
                    }
                }
                else {
                    codebookBuilder.loadCodeBook(codebookUrl);
                }

                codeBookHash = codebookBuilder.getAutoCodebookHash();
                if (codeBookHash != null && codebookOut != null) {
                    //If we are writing out the codebook XML code base hash, then we also
                    //want to write out the XML codebook we just parsed
                    codebookBuilder.outputCodeBook(codebookOut);
                }

                setTagTable(codebookBuilder.getTagTables());
                setAttrStartTable(codebookBuilder.getAttrStartTables());
                setAttrValueTable(codebookBuilder.getAttrValueTables());
            }
        }

        // The 0x03 value lands in the WBXML version slot and is followed by the public id byte.
        // 0x6A is the registered charset number for UTF-8.
        out.write(STR_I);
        out.write(pubID);
        out.write(0x6A); // UTF-8

        // The body goes to memory first because WBXML puts the string table before the body. Every
        // literal added during the walk, and the index entry added afterwards, must be in the
        // table before it is written.
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        BufferedOutputStream bout = new BufferedOutputStream(temp);
        DataOutputStream dout = new DataOutputStream(bout);
        IndexedOutputStream wout = new IndexedOutputStream(dout);

        NodeList children = document.getChildNodes();
        int count = children.getLength();
        // At document level only the root element and processing instructions are encoded. The
        // DOCTYPE and comments are skipped.
        for (int i = 0; i< count; i++) {
            Node n = children.item(i);
            switch(n.getNodeType()){
                case Node.ELEMENT_NODE:
                    writeElement(wout, (Element)n);
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    writeProcessingInstruction(wout, (ProcessingInstruction)n);
                    break;
            }
        }

        tagIndexTable = wout.getIndexTable();
        // The Base64 index table is appended as the last string-table entry. The body never
        // references it, so it only occupies table bytes.
        String A = "X-RIM-TBL:" + new String(Base64.encode(tagIndexTable));
        addStringEntry(A);
        writeStringTable(out);
        // Without this flush, bytes still held by the BufferedOutputStream would be missing from
        // temp and the body would be cut short.
        bout.flush();
        out.write(temp.toByteArray());
    }

    public String getCodeBookHash() {
        return codeBookHash;
    }

    public static void main(String args[]) {
        if (args.length < 2) {
            System.out.println("Usage WBXMLBuilder file.xml file.wbxml [http://.../inputcb.xml | file:...inputcb.xml | outputcb.wbxml]");
            System.out.println("inputcb.xml - Use this codebook to encode the wbxml file (Must use http or file to retrieve)");
            System.out.println("outputcb.wbxml - Output this codebook that is generated automatically by DTD/XSD");
            return;
        }

        try {
            WBXMLBuilder builder = new WBXMLBuilder();
            FileInputStream fin = new FileInputStream(args[0]);
            FileOutputStream fout = new FileOutputStream(args[1]);
            FileOutputStream fcb = null;
            if (args.length==3) {
                if (args[2].startsWith("http://") || args[2].startsWith("file:")) {
                    builder.setCodebookURL(args[2]);
                    // includeCodebookHash is always false here, so the public id stays
                    // DEFAULT_PUBLIC_ID and tables come only from the codebook URL or generation.
                    builder.parse(fin, fout, true, false, null, null);
                }
                else {
                    fcb= new FileOutputStream(args[2]);
                    builder.parse(fin, fout, true, false, fcb, null);
                }
            }
            else {
                builder.parse(fin, fout, false, false, null, null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
