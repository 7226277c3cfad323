/*
 * Defines the contract for an XML reader that parses a byte stream or an InputSource into a SAX
 * DefaultHandler and reports whether it is busy, validating or available, with a setter for
 * namespace awareness.
 */
package net.rim.ippp.a.b.v.l.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlReader {
   public abstract void parse(InputStream in, DefaultHandler handler) throws SAXException, IOException;

   public abstract void parse(InputSource source, DefaultHandler handler) throws SAXException, IOException;

   public abstract boolean isBusy();

   public abstract boolean isValidating();

   public abstract void setNamespaceAware(boolean namespaceAware);

   public abstract boolean isAvailable();
}
