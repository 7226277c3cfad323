package net.rim.utility.xml.jaxp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * WBXMLReader SAXHandler for proxying the callback to its real
 * wrapped SAXHandler. Basically, a WBXMLReader owns an instance of this interface
 * and configures the real SAX handler with this interface.
 * 
 */
public interface RIMWBXMLHandler {
    /**
     * Handle a start tag during a CB parse.
     * @param token The token of the tag, either stored in the interned dictionary or 
     *        item data as defined in the WBXML CB definition.
     */
    void startElement(int token, String uri, String local, String qName,
                      Attributes atts) throws SAXException;
    /**
     * Handle an end tag during a CB parse.
     * @param token The token of the tag, either stored in the interned dictionary or 
     *        item data as defined in the WBXML CB definition.
     */
    void endElement(int token, String uri, String local, String qName)
    throws SAXException;
}
