package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap20.Pap;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class PapImpl implements Pap, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

   private static final Class papInterface() {
      return Pap.class;
   }

   @Override
   public String ____jaxb_ri____getNamespaceURI() {
      return "";
   }

   @Override
   public String ____jaxb_ri____getLocalName() {
      return "";
   }
   public java.lang.String productName;
   public java.lang.Object content;
   private static Grammar schemaGrammar;
   public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;

   @Override
   public String getName() {
      return productName;
   }

   @Override
   public void setName(String value) {
      productName = (value);
   }

   @Override
   public Object getPayload() {
      return content;
   }

   @Override
   public void setPayload(Object value) {
      content = (value);
   }

   @Override
   public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
      return new PapImpl$Unmarshaller(this, context);
   }

   @Override
   public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
      throws org.xml.sax.SAXException {
      context.startElement("","");
      context.childAsURIs(((JAXBObject) content), "Content");
      context.endNamespaceDecls();
      if (productName != null) {
         context.startAttribute("","product-name");
         try {
            context.text(productName, "ProductName");
         } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
         }
         context.endAttribute();
      }
      context.childAsAttributes(((JAXBObject) content), "Content");
      context.endAttributes();
      context.childAsBody(((JAXBObject) content), "Content");
      context.endElement();
   }

   @Override
   public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
      throws org.xml.sax.SAXException {
   }

   @Override
   public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
      throws org.xml.sax.SAXException {
   }

   @Override
   public java.lang.Class getPrimaryInterface() {
      return net.rim.protocol.pap.pap20.Pap.class;
   }

   @Override
   public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
      if (schemaGrammar == null) {
         schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
      }
      return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
   }
}
