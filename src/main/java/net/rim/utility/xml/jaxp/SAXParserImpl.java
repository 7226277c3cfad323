package net.rim.utility.xml.jaxp;

import java.io.IOException;
import java.io.InputStream;

import net.rim.utility.IntObjectHashMap;
import net.rim.utility.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementation of the Crush SAXParser for initializing a WBXML parser
 * by sniffing the incoming stream. It is also possible to
 * call certain methods to set the tag/attr tables.
 */
public class SAXParserImpl extends SAXParser {

    static String               CB_MIME_TYPE        = "application/vnd.rim.wbxml-cb";
    /**
     * This one value holds two MIME types separated by ", ".
     */
    static String               WBXML_MIME_TYPE     = "application/vnd.wap.wbxml, application/vnd.wap.wmlc";

    static String               CB_CACHE_DIR        = "/appdata/rim/.xmlcb/";
    static String               TRUE                = "true";
    static String               FALSE               = "false";


    private boolean _allowUndefinedNamespaces;

    /**
     * {@inheritDoc }
     * 
     */
    public boolean getAllowUndefinedNamespaces() {
        return this._allowUndefinedNamespaces;
    }

    /**
     * {@inheritDoc }
     * 
     */
    public void setAllowUndefinedNamespaces(boolean allowUndefinedNamespaces) {
        this._allowUndefinedNamespaces = allowUndefinedNamespaces;
    }

    /**
     * {@inheritDoc }
     * 
     */
    public boolean isNamespaceAware() {
        // Both answers are fixed: this parser always reports namespace awareness and never
        // validates.
        return true;
    }

    /**
     * {@inheritDoc }
     * 
     */
    public boolean isValidating() {
        return false;
    }


    /**
     * The parse method.
     * 
     * @param is the input stream to parse.
     * @param dh default handler for the document parsing events
     * @exception SAXException Any SAX exception, possibly wrapping another exception. 
     * @exception IOException An IO exception from the parser, possibly
     *                from a byte stream or character stream supplied by the
     *                application.
     * @throws IllegalArgumentException if parameter passed in is not valid.
     * @exception SAXException any SAX exception, possibly wrapping
     *            another exception.
     * @throws IOException any I/O exception.
     */
    public void parse(InputStream is, DefaultHandler dh) throws SAXException,
    IOException {

        // The stream is checked before any byte is read, so a null stream never reaches
        // WbxmlBaseReader.
        if (is == null) {
            throw new IllegalArgumentException("InputStream cannot be null");
        }

        // The first byte is consumed here to choose the parser mode, so WbxmlBaseReader gets the
        // stream positioned after it and receives the byte separately as type.
        int type = is.read();

        // Only 1, 2 and 3 are accepted. An empty stream makes read() return -1, which falls to the
        // default branch like any other unknown byte.
        switch (type) {
            case 1:
            case 2:
            case 3:
                WbxmlBaseReader wbxmlParser = new WbxmlBaseReader(is, type);
                wbxmlParser.parse(dh);
                break;
            default:
                throw new IllegalArgumentException("Not WBXML input");
        }
    }

    /**
     * The parse method.
     * 
     * @param is the input source to parse.
     * @param dh default handler for the document parsing events
     * @exception SAXException Any SAX exception, possibly wrapping another exception. 
     * @exception IOException An IO exception from the parser, possibly
     *                from a byte stream or character stream supplied by the
     *                application.
     * @throws IllegalArgumentException if parameter passed in is not valid.
     * @exception SAXException any SAX exception, possibly wrapping
     *            another exception.
     * @throws IOException any I/O exception.
     */

    public void parse(InputSource is, DefaultHandler dh) throws SAXException,
    IOException {

        if (is == null) {
            throw new IllegalArgumentException("InputStream cannot be null");
        }

        // Only the byte stream is used. An InputSource that carries just a character stream or a
        // system ID is rejected as "Not WBXML input".
        InputStream inStream = is.getByteStream();

        if (inStream != null) {
            parse(inStream, dh);
        } else {
            throw new IllegalArgumentException("Not WBXML input");
        }
    }


    /**
     * The parse method.
     * 
     * @param is the input stream to parse.
     * @param dh default handler for the document parsing events
     * @param tab0 tag table
     * @param as0 attr start table
     * @param av0 attr value table
     * @exception SAXException Any SAX exception, possibly wrapping another exception. 
     * @exception IOException An IO exception from the parser, possibly
     *                from a byte stream or character stream supplied by the
     *                application.
     * @throws IllegalArgumentException if parameter passed in is not valid.
     * @exception SAXException any SAX exception, possibly wrapping
     *            another exception.
     * @throws IOException any I/O exception.
     */
    public void parse(InputStream is, DefaultHandler dh, String[] tab0,
                      String[] as0, String[] av0) throws SAXException, IOException {

        if (is == null) {
            throw new IllegalArgumentException("InputStream cannot be null");
        }

        // Unlike parse(InputStream, DefaultHandler), this overload reads no leading byte. The
        // stream is handed over from its current position and no type is passed.
        WbxmlBaseReader wbxmlParser = new WbxmlBaseReader(is);
        // All three tables are registered under index 0 and must be set before parse() so they
        // apply to the whole document.
        wbxmlParser.setTagTable(0, tab0);
        wbxmlParser.setAttrStartTable(0, as0);
        wbxmlParser.setAttrValueTable(0, av0);
        wbxmlParser.parse(dh);
    }

    /**
     * The parse method.
     * 
     * @param is the input stream to parse.
     * @param dh default handler for the document parsing events for the input stream.
     * @param tab0 tag table
     * @param as0 attr start table
     * @param av0 attr value table
     * @exception SAXException Any SAX exception, possibly wrapping another exception. 
     * @exception IOException An IO exception from the parser, possibly
     *                from a byte stream or character stream supplied by the
     *                application.
     * @throws IllegalArgumentException if parameter passed in is not valid.
     * @exception SAXException any SAX exception, possibly wrapping
     *            another exception.
     * @throws IOException any I/O exception.
     */
    public void parse(InputStream is, DefaultHandler dh, IntObjectHashMap tab0,
                      IntObjectHashMap as0, IntObjectHashMap av0) throws SAXException, IOException {

        if (is == null) {
            throw new IllegalArgumentException("InputStream cannot be null");
        }

        WbxmlBaseReader wbxmlParser = new WbxmlBaseReader(is);
        // These tables are set without an index, unlike the String[] overload. They too must be in
        // place before parse().
        wbxmlParser.setTagTable(tab0);
        wbxmlParser.setAttrStartTable(as0);
        wbxmlParser.setAttrValueTable(av0);

        wbxmlParser.parse(dh);
    }
}
