/*
 * Callback interface for SAX-style document events, with two differences from the standard
 * handler. declarePrefix carries the element's names along with the prefix and URI. An element's
 * start is split into startElementName, which has no attributes, and startElement, which has them.
 */
package net.rim.ippp.xml.codebook;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface SaxEventListener
{

    public abstract void startDocument()
        throws SAXException;

    public abstract void declarePrefix(String prefix, String uri, String localName, String qName)
        throws SAXException;

    public abstract void characters(char ch[], int start, int length)
        throws SAXException;

    public abstract void ignorableWhitespace(char ch[], int start, int length)
        throws SAXException;

    public abstract void endElement(String uri, String localName, String qName)
        throws SAXException;

    public abstract void skippedEntity(String name)
        throws SAXException;

    public abstract void endPrefixMapping(String prefix, String uri)
        throws SAXException;

    public abstract void startElementName(String uri, String localName, String qName)
        throws SAXException;

    public abstract void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException;
}
