/*
 * Callback for element start and end events taking an extra int plus SAX-style names and
 * attributes; both methods may throw SAXException.
 */
package torbeto.mirrim.mirrimhtml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract interface ElementHandler
{
  public abstract void startElement(int paramInt, String uri, String localName, String qName, Attributes attributes)
    throws SAXException;
  
  public abstract void endElement(int paramInt, String uri, String localName, String qName)
    throws SAXException;
}
