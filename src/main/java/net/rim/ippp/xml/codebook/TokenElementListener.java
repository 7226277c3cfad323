/*
 * Receives element start and end events together with the element's numeric token and its names.
 */
package net.rim.ippp.xml.codebook;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface TokenElementListener
{

    public abstract void startTokenElement(int token, String uri, String localName, String qName, Attributes attributes)
        throws SAXException;

    public abstract void endTokenElement(int token, String uri, String localName, String qName)
        throws SAXException;
}
