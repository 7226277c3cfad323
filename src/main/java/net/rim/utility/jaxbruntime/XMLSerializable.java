/*
 * Lets an object write its body, attributes and URIs to an XMLSerializer, failing with
 * SAXException.
 */
package net.rim.utility.jaxbruntime;

import org.xml.sax.SAXException;

public interface XMLSerializable {
   void serializeBody(XMLSerializer serializer) throws SAXException;

   void serializeAttributes(XMLSerializer serializer) throws SAXException;

   void serializeURIs(XMLSerializer serializer) throws SAXException;
}
