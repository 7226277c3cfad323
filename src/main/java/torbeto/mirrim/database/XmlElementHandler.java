/*
 * SAX-style start and end element callbacks that pass an int count along with the namespace, local
 * and qualified names.
 */
package torbeto.mirrim.database;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface XmlElementHandler {
    public void startElement(int count, String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException;

    public void endElement(int count, String namespaceURI, String localName, String qName) throws SAXException;
}
