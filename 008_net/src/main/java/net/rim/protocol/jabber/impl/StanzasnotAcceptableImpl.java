/*
 * Holds the text content of a not-acceptable element with an empty namespace and converts it to
 * and from XML. createUnmarshaller returns a handler that writes parsed text back into the public
 * text field. serializeBody emits that same field as the element's only content, with no
 * attributes or namespace declarations. Validators share one grammar that is loaded once and kept
 * in a static field.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;

public class StanzasnotAcceptableImpl implements net.rim.protocol.jabber.StanzasnotAcceptable, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

 /**
  * Public so the unmarshaller can assign it directly; it stays null until it is set.
  */
 public java.lang.String text;


 public StanzasnotAcceptableImpl()
 {
  super();
 }

 public StanzasnotAcceptableImpl(String text)
 {
  super();
  this.text = text;
 }

 public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;

 private static com.sun.msv.grammar.Grammar grammar;
 private static final java.lang.Class getInterfaceClass()
 {
  return net.rim.protocol.jabber.StanzasnotAcceptable.class;
 }

 public java.lang.String ____jaxb_ri____getNamespaceURI()
 {
  return "";
 }
 public java.lang.String ____jaxb_ri____getLocalName()
 {
  return "not-acceptable";
 }



 public java.lang.String getText()
 {
  return text;
 }

 public void setText(java.lang.String value)
 {
  this.text = value;
 }



 /**
  * Each call returns a fresh handler in its initial state, bound to this instance.
  */
 public UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
 {
  return new StanzasnotAcceptableImpl$Unmarshaller(this,context);
 }

 public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
  throws org.xml.sax.SAXException
 {
  context.startElement("","not-acceptable");
  // Namespace and attribute sections are closed, in this order, before the text, because the
  // element declares neither.
  context.endNamespaceDecls();
  context.endAttributes();
  try {
   // Conversion failures are reported through the utility's print-conversion handler.
   context.text(text, "Value");
  } catch ( java.lang.Exception e ) {
   net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
  }
  context.endElement();
 }

 public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
  throws org.xml.sax.SAXException
 {
  // no op
 }

 public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
  throws org.xml.sax.SAXException
 {
 }


 public java.lang.Class getPrimaryInterface() { return net.rim.protocol.jabber.StanzasnotAcceptable.class; }
 public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
 {
  // The grammar is deserialized on the first call, then reused from the static field by later
  // validators.
  if(grammar==null)    grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
  return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
 }
}
