package net.rim.utility.xml.parser;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base for SAX parsers. Implementations report the namespace, validation and full-checking
 * settings they were built with through the queries below.
 */
public abstract class XmlParser {
    /**
     * Parses a byte stream and sends its SAX events to the handler.
     */
    public abstract void parse(InputStream is, DefaultHandler handler)
        throws IOException, SAXException;
    /**
     * Same as above, but for a SAX InputSource, which may carry a reader, a system id or an
     * encoding instead of a stream.
     */
    public abstract void parse(InputSource is, DefaultHandler handler)
        throws IOException, SAXException;

    /**
     * Indicates whether or not this parser is configured to understand namespaces.
     * 
     * @return true if this parser is configured to understand namespaces; false otherwise.
     */
    public abstract boolean isNamespaceAware();

    /**
     * Indicates whether or not this parser is configured to validate XML documents.
     * 
     * @return true if this parser is configured to validate XML documents; false otherwise.
     */
    public abstract boolean isValidating();
    
    /**
     * Indicates whether or not this parser is configured for full checking.
     * 
     * @return true if this parser is configured for full checking; false otherwise.
     */
    public abstract boolean isFullChecking();
    
    /**
     * Specifies whether this parser performs full checking.
     * 
     * @param checking the new full checking state.
     */
    public abstract void setFullChecking(boolean checking);
}
