/*
 * Checked exception carrying only a message, declared by XmlReaderFactory.createReader for
 * failures to produce a reader.
 */
package net.rim.ippp.a.b.v.l.xml;

public class XmlParseException extends Exception {
   public XmlParseException(String message) {
      super(message);
   }
}
