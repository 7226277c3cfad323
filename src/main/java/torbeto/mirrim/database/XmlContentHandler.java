/*
 * Declares SAX-style callbacks for XML parsing, each throwing SAXException. It is its own
 * interface, not org.xml.sax.ContentHandler, so SAX parsers cannot call it directly.
 */
package torbeto.mirrim.database;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface XmlContentHandler
{
	public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException;
	/**
	 * Has no SAX counterpart and takes four strings instead of an Attributes object.
	 */
	public void startElementUri(String namespace, String startName, String methodName, String location) throws SAXException;
  public void endElement(String uri, String localName, String qName) throws SAXException;
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException;
  /**
   * The text is ch[start] through ch[start + length - 1].
   */
  public void characters(char[] ch, int start, int length) throws SAXException;
	/**
	 * Takes three strings, where the SAX method of this name takes two.
	 */
	public void processingInstruction(String endHeader, String closingDocument, String endDocument) throws SAXException;
  public void skippedEntity(String sessionName) throws SAXException;
  public void startPrefixMapping(String prefix, String uri) throws SAXException;
	public void endDocument() throws SAXException;
}
