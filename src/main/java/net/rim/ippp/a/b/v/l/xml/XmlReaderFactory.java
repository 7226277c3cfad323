/*
 * Holds reader settings and produces XmlReader instances through the abstract createReader.
 * getInstance builds a DefaultXmlReaderFactory on first call and returns that same object
 * afterwards, so flags set through it are seen by every later caller of getInstance.
 */
package net.rim.ippp.a.b.v.l.xml;

import net.rim.ippp.a.b.v.l.xml.DefaultXmlReaderFactory;

import org.xml.sax.SAXException;

public abstract class XmlReaderFactory {
   private boolean namespaceAware = false;
   private boolean validating = false;
   /**
    * Defaults: not namespace-aware, not validating, and secure.
    */
   private boolean secure = true;
   private static XmlReaderFactory instance = null;

   public static XmlReaderFactory getInstance() {
      // Built only on first use; later calls return the stored factory.
      if (instance == null) {
         instance = new DefaultXmlReaderFactory();
      }

      return instance;
   }

   public void setSecure(boolean secure) {
      this.secure = secure;
   }

   public boolean isSecure() {
      return this.secure;
   }

   public void setValidating(boolean validating) {
      this.validating = validating;
   }

   public boolean isValidating() {
      return this.validating;
   }

   public void setNamespaceAware(boolean namespaceAware) {
      this.namespaceAware = namespaceAware;
   }

   public boolean isNamespaceAware() {
      return this.namespaceAware;
   }

   public abstract XmlReader createReader() throws XmlParseException, SAXException;
}
