package net.rim.utility.xml.jaxp;

import org.xml.sax.SAXException;

/**
 * Opaque data handler for a Crush Binary XML parser that receives opaque data 
 * as a byte array instead of String if the parser is configured to deliver opaque 
 * data through opaqueData setting.
 * 
 * 
 */
public interface RIMOpaqueDataHandler {

    /**
     * Receive the opaque data for an opaque data element through startElement and endElement.
     * Opaque data is passed as a byte array, so that the byte array can be converted to
     * different data types depending on what the application wants.
     * 
     * @param data the source byte array.
     * @param start the location in the data array where the opaque data starts.
     * @param length the length of the opaque data. If length is 0, it means the
     *        opaque data element is empty.
     * @exception org.xml.sax.SAXException any SAX exception, possibly wrapping
     *            another exception.
     */
    void opaqueData(byte[] data, int start, int length)
    throws SAXException;
}
