/*
 * Parses a byte array as XML with SAX, resolving external entities from DtdCatalog's in-memory
 * cache and treating errors as fatal. parse and parseValidating both build a fresh parser that
 * uses this object as its entity resolver and error handler. Content callbacks are the inherited
 * no-ops unless a subclass overrides them.
 */
package net.rim.ippp.xml.resolver;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {
   private boolean namespaceAware;

   public XmlParser(boolean namespaceAware) {
      this.namespaceAware = namespaceAware;
   }

   @Override
   public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
      DtdCatalog catalog = DtdCatalog.getInstance();
      InputSource source = catalog.resolveInput(publicId, systemId);
      if (source == null) {
         // entities outside the catalog resolve to empty content
         source = new InputSource(new StringReader(""));
         source.setPublicId(publicId);
         source.setSystemId(systemId);
      }

      return source;
   }

   @Override
   public void error(SAXParseException exception) throws SAXException {
      throw exception;
   }

   public void parse(byte[] data, String encoding) throws FactoryConfigurationError, ParserConfigurationException, SAXException, IOException {
      this.parseDocument(false, data, encoding);
   }

   public void parseValidating(byte[] data, String encoding) throws FactoryConfigurationError, SAXException, ParserConfigurationException, IOException {
      this.parseDocument(true, data, encoding);
   }

   private void parseDocument(boolean validating, byte[] data, String encoding) throws FactoryConfigurationError, SAXException, ParserConfigurationException, IOException {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(this.namespaceAware);
      factory.setValidating(validating);
      SAXParser parser = factory.newSAXParser();
      XMLReader xmlReader = parser.getXMLReader();
      xmlReader.setEntityResolver(this);
      xmlReader.setErrorHandler(this);
      // keep documents from pulling in external general entities
      try {
         // A parser that does not support this feature throws, and the parse then goes on with the
         // parser's default.
         xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      } catch (SAXException ignored) {
      }
      // The bytes are decoded with the caller's encoding, not with any encoding named in the XML
      // declaration. An unknown name throws UnsupportedEncodingException, which is an IOException.
      String text = new String(data, encoding);
      text = text.trim();
      // skip anything in front of the first '<'
      int start = text.indexOf(60);
      if (start >= 0) {
         text = text.substring(start);
      }

      InputSource source = new InputSource(new StringReader(text));
      // The source already supplies characters through the reader, so SAX ignores this encoding.
      source.setEncoding(encoding);
      xmlReader.parse(source);
   }
}
