/*
 * Turns a WBXML byte stream into SAX callbacks by way of a single token loop. A parse entry point
 * sets the input and handler, then parseDocument reads the header and string table and dispatches
 * each body token. Tag tokens go through startElement and readAttributes, which resolve names
 * through the per-page tables and the current tagPage and attrPage. Open elements are held on a
 * stack until their END token arrives. The name tables, namespace tables and feature flag must be
 * set before parsing, because the loop only reads them. Header state (charset, string table,
 * pages) is replaced on every parse.
 */
package net.rim.utility.xml.jaxp;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import net.rim.ippp.xml.codebook.ExtensionListener;
import net.rim.utility.IntObjectHashMap;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a WBXML 1.x token stream and reports it as SAX events. Tag and attribute names are taken
 * from the string table (LITERAL tokens) or from the code page tables set on the reader: each table
 * maps a code page number to an IntObjectHashMap from token to name. An attribute start name of the
 * form name=prefix gives both the attribute name and the start of its value.
 * <p>
 * A content handler that implements RIMWBXMLHandler receives the tag token ((page << 16) | code,
 * -1 for a literal tag) with each element. Opaque data goes to a ByteSink or RIMOpaqueDataHandler
 * handler, otherwise it is reported as Base64 text. A handler that implements ExtensionListener is
 * kept as the extension handler for subclasses.
 */
public class WbxmlBaseReader implements XMLReader {

    /**
     * WBXML global tokens; every other content byte is a tag whose low 6 bits are the code, with
     * 0x40 meaning content follows and 0x80 meaning attributes follow.
     */
    static final int SWITCH_PAGE = 0x00;
    static final int END = 0x01;
    static final int ENTITY = 0x02;
    static final int STR_I = 0x03;
    static final int LITERAL = 0x04;
    static final int EXT_I_0 = 0x40;
    static final int EXT_I_2 = 0x42;
    static final int PI = 0x43;
    static final int EXT_T_0 = 0x80;
    static final int EXT_T_2 = 0x82;
    static final int STR_T = 0x83;
    static final int EXT_0 = 0xC0;
    static final int EXT_2 = 0xC2;
    static final int OPAQUE = 0xC3;

    private static final String NAMESPACES_FEATURE = "http://xml.org/sax/features/namespaces";

    ContentHandler contentHandler;
    ExtensionListener extensionHandler;
    InputStream inputStream;

    private EntityResolver entityResolver;
    private DTDHandler dtdHandler;
    private ErrorHandler errorHandler;

    private boolean namespaceAware;
    private IntObjectHashMap tagTable = new IntObjectHashMap();
    private IntObjectHashMap attrStartTable = new IntObjectHashMap();
    private IntObjectHashMap attrValueTable = new IntObjectHashMap();
    /**
     * Searched in order by names(); the first table that holds a prefix supplies its URI.
     */
    private final Vector pageNamespaceTables = new Vector();

    /** The version byte, or -1 while it is still to be read from the stream. */
    private int version = -1;
    /**
     * Default until readHeader replaces it; it decides both how inline strings end and how the
     * string table is scanned.
     */
    private String charset = "UTF-8";
    private byte[] stringTable = new byte[0];
    /**
     * Current code pages, reset to 0 at the start of each document; a switch stays in force until
     * the next SWITCH_PAGE.
     */
    private int tagPage;
    private int attrPage;

    public WbxmlBaseReader() {
    }

    public WbxmlBaseReader(InputStream is) {
        inputStream = is;
    }

    /**
     * For a stream whose version byte has already been read by the caller.
     */
    public WbxmlBaseReader(InputStream is, int version) {
        inputStream = is;
        // Used for one parse only, because readHeader resets it to -1 so a later parse reads the
        // version byte from the stream.
        this.version = version;
    }

    public void setInputStream(InputStream is) {
        inputStream = is;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    /**
     * Tables mapping a namespace prefix to its URI; a prefixed name is resolved against the first
     * table that holds its prefix.
     */
    public Vector getPageNamespaceTables() {
        return pageNamespaceTables;
    }

    public void setTagTable(IntObjectHashMap tables) {
        // A null argument becomes an empty map, so lookup never sees null and unknown tokens are
        // reported by the callers.
        tagTable = (tables != null) ? tables : new IntObjectHashMap();
    }

    public void setTagTable(int page, String[] names) {
        // Tag codes 0x00–0x04 are global tokens, so names[0] gets code 0x05; {"a","b"} gives
        // 0x05→"a" and 0x06→"b".
        tagTable.put(page, toTokenTable(names, 0x05));
    }

    public void setAttrStartTable(IntObjectHashMap tables) {
        attrStartTable = (tables != null) ? tables : new IntObjectHashMap();
    }

    public void setAttrStartTable(int page, String[] names) {
        attrStartTable.put(page, toTokenTable(names, 0x05));
    }

    public void setAttrValueTable(IntObjectHashMap tables) {
        attrValueTable = (tables != null) ? tables : new IntObjectHashMap();
    }

    public void setAttrValueTable(int page, String[] names) {
        // Attribute value tokens are 0x80 and up, and the first free one after the global tokens
        // is 0x85, so names[0] maps to 0x85.
        attrValueTable.put(page, toTokenTable(names, 0x85));
    }

    /**
     * A null array gives an empty table; entries are keyed by position, so the array order fixes
     * the token numbers.
     */
    private static IntObjectHashMap toTokenTable(String[] names, int firstToken) {
        IntObjectHashMap table = new IntObjectHashMap();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                table.put(firstToken + i, names[i]);
            }
        }
        return table;
    }

    /**
     * Parses the input stream set on this reader, reporting to the given handler.
     */
    public void parse(ContentHandler handler) throws IOException, SAXException {
        setContentHandler(handler);
        parseDocument();
    }

    @Override
    public void parse(InputSource input) throws IOException, SAXException {
        // A byte stream wins over the system ID, which is opened as a URL only when no byte stream
        // is given; a character stream alone is rejected.
        InputStream is = input.getByteStream();
        if (is == null && input.getSystemId() != null) {
            is = new URL(input.getSystemId()).openStream();
        }
        if (is == null) {
            throw new SAXException("Not WBXML input");
        }
        inputStream = is;
        parseDocument();
    }

    @Override
    public void parse(String systemId) throws IOException, SAXException {
        parse(new InputSource(systemId));
    }

    /**
     * Reads one byte of the document.
     */
    int read() throws IOException {
        int b = inputStream.read();
        if (b < 0) {
            throw new EOFException("Unexpected end of WBXML");
        }
        return b;
    }

    /**
     * Big-endian base-128: each byte adds 7 bits and a set high bit means another byte follows.
     * For 0x81 0x20 the result is (1<<7)|0x20 = 160. A sixth byte is refused.
     */
    int readMultiByteInt() throws IOException {
        int value = 0;
        int b;
        int count = 0;
        do {
            if (++count > 5) {
                throw new IOException("Invalid multi-byte integer");
            }
            b = read();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked; a length of 0 returns an
     * empty array without reading.
     */
    private byte[] readBytes(int length) throws IOException {
        byte[] data = new byte[length];
        int off = 0;
        while (off < length) {
            int n = inputStream.read(data, off, length - off);
            if (n < 0) {
                throw new EOFException("Unexpected end of WBXML");
            }
            off += n;
        }
        return data;
    }

    private String readInlineString() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        // In UTF-16 the terminator is a whole zero code unit, so bytes are taken in pairs and the
        // loop stops only when both bytes of a pair are zero. The terminator is not stored.
        if ("UTF-16".equals(charset)) {
            int b2;
            while (((b = read()) | (b2 = read())) != 0) {
                bytes.write(b);
                bytes.write(b2);
            }
        } else {
            while ((b = read()) != 0) {
                bytes.write(b);
            }
        }
        return decode(bytes.toByteArray(), 0, bytes.size());
    }

    /**
     * Scans from offset to the next terminator, or to the end of the table if none is found. For
     * "ab\0cd\0" with offset 3 the result is "cd". In UTF-16 the scan moves in 2-byte steps and
     * stops when a full unit no longer fits.
     */
    private String stringAt(int offset) throws IOException {
        if (offset < 0 || offset >= stringTable.length) {
            throw new IOException("String table reference out of range: " + offset);
        }
        int step = "UTF-16".equals(charset) ? 2 : 1;
        int end = offset;
        while (end + step - 1 < stringTable.length && (stringTable[end] != 0 || stringTable[end + step - 1] != 0)) {
            end += step;
        }
        return decode(stringTable, offset, end - offset);
    }

    private String decode(byte[] data, int offset, int length) throws UnsupportedEncodingException {
        return new String(data, offset, length, charset);
    }

    /**
     * Maps the header's charset number to a Java charset name; any value not listed falls back to
     * UTF-8 without an error.
     */
    private static String charsetName(int mibEnum) {
        switch (mibEnum) {
            case 3:
                return "US-ASCII";
            case 4:
                return "ISO-8859-1";
            case 1015:
                return "UTF-16";
            default:
                return "UTF-8";
        }
    }

    private void readHeader() throws IOException {
        // The version byte is either passed in or read here, and is always cleared after use.
        int v = (version < 0) ? read() : version;
        version = -1;
        // A zero public ID is followed by a string table index. Both that index and a nonzero
        // well-known ID are read and discarded, since the string table is not yet loaded.
        if (readMultiByteInt() == 0) {
            // The public identifier is given as a string table index
            readMultiByteInt();
        }
        // WBXML 1.0 has no charset field
        charset = (v > 0) ? charsetName(readMultiByteInt()) : "UTF-8";
        // Must be read before the body because STR_T, LITERAL and EXT_T tokens index into it. It
        // replaces the previous document's table.
        stringTable = readBytes(readMultiByteInt());
    }

    private void parseDocument() throws IOException, SAXException {
        if (inputStream == null) {
            throw new SAXException("No WBXML input");
        }
        if (contentHandler == null) {
            // The fallback handler ignores every event and stays set for later parses.
            contentHandler = new DefaultHandler();
        }
        readHeader();
        // Resets the pages so a SWITCH_PAGE from an earlier document does not carry over.
        tagPage = 0;
        attrPage = 0;
        contentHandler.startDocument();

        // Each open element is kept as {uri, localName, qName, token}
        Stack open = new Stack();
        int b;
        // Calls the stream directly rather than read(), so a clean end of stream between tokens
        // ends the loop instead of throwing.
        while ((b = inputStream.read()) != -1) {
            if (b == SWITCH_PAGE) {
                // In content only the tag page changes; attribute page switches are handled inside
                // readAttributes.
                tagPage = read();
            } else if (b == END) {
                if (open.isEmpty()) {
                    throw new SAXException("END token without an open element");
                }
                endElement((Object[]) open.pop());
            } else if (b == ENTITY) {
                // The entity is a Unicode code point; Character.toChars turns a supplementary code
                // point into a surrogate pair.
                characters(new String(Character.toChars(readMultiByteInt())));
            } else if (b == STR_I) {
                characters(readInlineString());
            } else if (b == STR_T) {
                characters(stringAt(readMultiByteInt()));
            } else if (b == PI) {
                readProcessingInstruction();
            } else if (b == OPAQUE) {
                byte[] data = readBytes(readMultiByteInt());
                // Opaque data outside any element is reported with empty names.
                Object[] element = open.isEmpty() ? new Object[] { "", "", "", null } : (Object[]) open.peek();
                handleOpaque((String) element[0], (String) element[1], (String) element[2], data);
            } else if (isExtension(b)) {
                // The extension is given the qName of the innermost open element, or "" at top
                // level.
                handleExtension(open.isEmpty() ? "" : (String) ((Object[]) open.peek())[2], b);
            } else {
                // Any other byte is a tag: 0x45 is pushed and closed by a later END, while 0x05
                // starts and ends at once. 0xC5 has attributes and content.
                Object[] element = startElement(b);
                if ((b & 0x40) != 0) {
                    open.push(element);
                } else {
                    endElement(element);
                }
            }
        }
        // If input ends with elements still open, an exception is thrown and endDocument is never
        // called.
        if (!open.isEmpty()) {
            throw new SAXException("Unexpected end of WBXML: element " + ((Object[]) open.peek())[2] + " is not closed");
        }
        contentHandler.endDocument();
    }

    private static boolean isExtension(int token) {
        // Three ranges of three tokens each: inline string, string table and no-data extensions.
        return (token >= EXT_I_0 && token <= EXT_I_2) || (token >= EXT_T_0 && token <= EXT_T_2) || (token >= EXT_0 && token <= EXT_2);
    }

    private void characters(String text) throws SAXException {
        contentHandler.characters(text.toCharArray(), 0, text.length());
    }

    /**
     * Returns null for a page with no table or a token not in it; callers turn null into a
     * SAXException naming the token and page.
     */
    private static String lookup(IntObjectHashMap tables, int page, int token) {
        Object table = tables.get(page);
        if (table instanceof IntObjectHashMap) {
            return (String) ((IntObjectHashMap) table).get(token);
        }
        return null;
    }

    /**
     * Splits a name into {uri, localName, qName}, resolving a prefix when namespace aware.
     */
    private String[] names(String name) {
        // Only the first colon splits the name. If the prefix is in no table, the URI is "" but
        // the local name is still stripped.
        int colon = name.indexOf(':');
        if (!namespaceAware || colon < 0) {
            return new String[] { "", name, name };
        }
        String prefix = name.substring(0, colon);
        String uri = "";
        for (int i = 0; i < pageNamespaceTables.size(); i++) {
            Hashtable prefixes = (Hashtable) pageNamespaceTables.elementAt(i);
            if (prefixes != null && prefixes.get(prefix) != null) {
                uri = (String) prefixes.get(prefix);
                break;
            }
        }
        return new String[] { uri, name.substring(colon + 1), name };
    }

    private Object[] startElement(int b) throws IOException, SAXException {
        // Code 0x04 together with the 0x40 or 0x80 flags still means a literal name from the
        // string table. The reported token packs page and code: page 1, code 0x0A gives 0x1000A.
        int code = b & 0x3F;
        String name;
        Integer token;
        if (code == LITERAL) {
            name = stringAt(readMultiByteInt());
            token = Integer.valueOf(-1);
        } else {
            name = lookup(tagTable, tagPage, code);
            if (name == null) {
                throw new SAXException("Unknown tag token 0x" + Integer.toHexString(code) + " on code page " + tagPage);
            }
            token = Integer.valueOf((tagPage << 16) | code);
        }
        WbxmlAttributes attributes = new WbxmlAttributes();
        // Attributes are read in full before the start event, so the handler sees the complete
        // set.
        if ((b & 0x80) != 0) {
            readAttributes(attributes);
        }
        String[] n = names(name);
        if (contentHandler instanceof RIMWBXMLHandler) {
            ((RIMWBXMLHandler) contentHandler).startElement(token.intValue(), n[0], n[1], n[2], attributes);
        } else {
            contentHandler.startElement(n[0], n[1], n[2], attributes);
        }
        // Same layout as the stack entries, which endElement and the OPAQUE branch index into.
        return new Object[] { n[0], n[1], n[2], token };
    }

    private void endElement(Object[] element) throws SAXException {
        if (contentHandler instanceof RIMWBXMLHandler) {
            ((RIMWBXMLHandler) contentHandler).endElement(((Integer) element[3]).intValue(), (String) element[0], (String) element[1], (String) element[2]);
        } else {
            contentHandler.endElement((String) element[0], (String) element[1], (String) element[2]);
        }
    }

    /**
     * Reads attribute starts and values up to the END token. Opaque data inside a value is kept as
     * the attribute's extension data.
     */
    private void readAttributes(WbxmlAttributes attributes) throws IOException, SAXException {
        // name stays null until the first attribute start. value gathers text from all value
        // tokens that follow it, and extensions gathers their OPAQUE blocks.
        String name = null;
        StringBuilder value = null;
        Vector extensions = null;
        for (;;) {
            int a = read();
            if (a == END) {
                break;
            }
            if (a == SWITCH_PAGE) {
                // Not reset per element, so an attribute page switch carries into later elements.
                attrPage = read();
                continue;
            }
            // Attribute starts are LITERAL, or any token from 0x05 to 0x7F except EXT_I_0 to
            // EXT_I_2. Each new start first flushes the attribute built so far.
            if (a == LITERAL || (a > LITERAL && a < 0x80 && !isExtension(a))) {
                addAttribute(attributes, name, value, extensions);
                extensions = null;
                String start = (a == LITERAL) ? stringAt(readMultiByteInt()) : lookup(attrStartTable, attrPage, a);
                if (start == null) {
                    throw new SAXException("Unknown attribute start token 0x" + Integer.toHexString(a) + " on code page " + attrPage);
                }
                int equals = (a == LITERAL) ? -1 : start.indexOf('=');
                name = (equals < 0) ? start : start.substring(0, equals);
                value = new StringBuilder((equals < 0) ? "" : start.substring(equals + 1));
                continue;
            }
            if (name == null) {
                throw new SAXException("Attribute value token 0x" + Integer.toHexString(a) + " before any attribute start");
            }
            if (a == STR_I) {
                value.append(readInlineString());
            } else if (a == STR_T) {
                value.append(stringAt(readMultiByteInt()));
            } else if (isExtension(a)) {
                value.append(extensionText(name, a));
            } else if (a == ENTITY) {
                value.append(Character.toChars(readMultiByteInt()));
            } else if (a == OPAQUE) {
                if (extensions == null) {
                    extensions = new Vector();
                }
                // Opaque bytes are kept separately and add nothing to the value text.
                extensions.addElement(readBytes(readMultiByteInt()));
            } else {
                String text = lookup(attrValueTable, attrPage, a);
                if (text == null) {
                    throw new SAXException("Unknown attribute value token 0x" + Integer.toHexString(a) + " on code page " + attrPage);
                }
                value.append(text);
            }
        }
        // Flushes the last attribute at END; if no start was seen, nothing is added.
        addAttribute(attributes, name, value, extensions);
    }

    private void addAttribute(WbxmlAttributes attributes, String name, StringBuilder value, Vector extensions) {
        if (name == null) {
            return;
        }
        String[] n = names(name);
        byte[][] data = null;
        if (extensions != null) {
            data = new byte[extensions.size()][];
            extensions.copyInto(data);
        }
        // The attribute URI is always empty, even when prefixes resolve; the extension flag is
        // true only when OPAQUE data was collected.
        attributes.addAttributeWithExtensions("", n[1], n[2], "CDATA", value.toString(), data != null, data);
    }

    /**
     * Reuses the attribute grammar: the first attribute's name is the target and its value is the
     * data. Further attributes are dropped, and an empty PI reports nothing.
     */
    private void readProcessingInstruction() throws IOException, SAXException {
        WbxmlAttributes target = new WbxmlAttributes();
        readAttributes(target);
        if (target.getLength() > 0) {
            contentHandler.processingInstruction(target.getQName(0), target.getValue(0));
        }
    }

    /**
     * Reports the opaque data of the element named by the first three arguments.
     */
    void handleOpaque(String uri, String localName, String qName, byte[] data) throws SAXException {
        // ByteSink is checked first, so a handler implementing both interfaces gets write, not
        // opaqueData.
        if (contentHandler instanceof ByteSink) {
            ((ByteSink) contentHandler).write(data, 0, data.length);
        } else if (contentHandler instanceof RIMOpaqueDataHandler) {
            ((RIMOpaqueDataHandler) contentHandler).opaqueData(data, 0, data.length);
        } else {
            characters(Base64.getEncoder().encodeToString(data));
        }
    }

    /**
     * Reads an extension token inside the element qName and reports its text.
     */
    void handleExtension(String qName, int tagToken) throws IOException, SAXException {
        characters(extensionText(qName, tagToken));
    }

    /**
     * Reads the value of an extension token in the element or attribute qName and returns its
     * text: EXT_I_n carries an inline string, EXT_T_n a string table reference, EXT_n nothing.
     */
    String extensionText(String qName, int tagToken) throws IOException, SAXException {
        // The qName and the n in EXT_I_n, EXT_T_n and EXT_n do not affect what is read here.
        if (tagToken >= EXT_I_0 && tagToken <= EXT_I_2) {
            return readInlineString();
        } else if (tagToken >= EXT_T_0 && tagToken <= EXT_T_2) {
            return stringAt(readMultiByteInt());
        }
        return "";
    }

    @Override
    public boolean getFeature(String name) throws SAXNotRecognizedException {
        // Only the namespaces feature is known; setting it changes how names() splits element and
        // attribute names.
        if (NAMESPACES_FEATURE.equals(name)) {
            return namespaceAware;
        }
        throw new SAXNotRecognizedException(name);
    }

    @Override
    public void setFeature(String name, boolean value) throws SAXNotRecognizedException {
        if (!NAMESPACES_FEATURE.equals(name)) {
            throw new SAXNotRecognizedException(name);
        }
        namespaceAware = value;
    }

    @Override
    public Object getProperty(String name) throws SAXNotRecognizedException {
        throw new SAXNotRecognizedException(name);
    }

    @Override
    public void setProperty(String name, Object value) throws SAXNotRecognizedException {
        throw new SAXNotRecognizedException(name);
    }

    @Override
    public void setEntityResolver(EntityResolver resolver) {
        // Stored only for the getters; parsing never calls the resolver, DTD handler or error
        // handler, and errors surface as thrown exceptions.
        entityResolver = resolver;
    }

    @Override
    public EntityResolver getEntityResolver() {
        return entityResolver;
    }

    @Override
    public void setDTDHandler(DTDHandler handler) {
        dtdHandler = handler;
    }

    @Override
    public DTDHandler getDTDHandler() {
        return dtdHandler;
    }

    @Override
    public void setContentHandler(ContentHandler handler) {
        contentHandler = handler;
        // extensionHandler is only replaced here, so a later handler that is not an
        // ExtensionListener leaves the earlier one in place.
        if (handler instanceof ExtensionListener) {
            extensionHandler = (ExtensionListener) handler;
        }
    }

    @Override
    public ContentHandler getContentHandler() {
        return contentHandler;
    }

    @Override
    public void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
