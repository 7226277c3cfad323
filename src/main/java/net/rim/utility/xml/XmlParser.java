/*
 * Parses XML bytes with a SAX parser that is built fresh for each call, validating or not, and
 * acts as that parser's entity resolver and error handler. External entities are served from
 * EntityCatalog or replaced with empty content. Recoverable errors are rethrown so that they stop
 * the parse.
 */
package net.rim.utility.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {

    /**
     * Applied to every parser this object builds; it is fixed at construction.
     */
    private boolean namespaceAware;

    public XmlParser(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;

    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        InputSource inputSource = EntityCatalog.getInstance().getInputSource(publicId, systemId);
        if (inputSource == null) {
            // Entities outside the catalog resolve to empty content
            inputSource = new InputSource(new StringReader(""));
            inputSource.setPublicId(publicId);
            inputSource.setSystemId(systemId);
        }
        return inputSource;
    }

    @Override
    public void error(SAXParseException exception) throws SAXParseException {
        throw exception;
    }

    public void parseNonValidating(byte[] data, String encoding) throws IOException, ParserConfigurationException, SAXException {
        doParse(false, data, encoding);
    }

    public void parseValidating(byte[] data, String encoding) throws IOException, ParserConfigurationException, SAXException {
        doParse(true, data, encoding);
    }

    /**
     * Creates a new factory and parser on each call, so no parser state carries over between
     * parses. Decoding with an unknown charset name throws UnsupportedEncodingException, which is
     * an IOException.
     */
    private void doParse(boolean validating, byte[] data, String encoding) throws IOException, ParserConfigurationException,
            SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();

        factory.setNamespaceAware(namespaceAware);

        factory.setValidating(validating);

        SAXParser parser = factory.newSAXParser();

        XMLReader reader = parser.getXMLReader();
        reader.setEntityResolver(this);
        reader.setErrorHandler(this);

        // Skip anything before the first tag
        String xmlString = new String(data, encoding).trim();
        // Example: a leading byte-order mark or stray text before <?xml is cut off here. If there
        // is no '<' at all, the trimmed text is parsed as it stands.
        int firstTag = xmlString.indexOf('<');
        if (firstTag >= 0) {
            xmlString = xmlString.substring(firstTag);
        }

        InputSource inputSource = new InputSource(new StringReader(xmlString));
        inputSource.setEncoding(encoding);

        reader.parse(inputSource);
    }

}
