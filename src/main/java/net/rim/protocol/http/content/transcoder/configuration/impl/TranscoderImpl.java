package net.rim.protocol.http.content.transcoder.configuration.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.http.content.transcoder.configuration.Transcoder;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class TranscoderImpl extends TranscoderTypeImpl implements Transcoder, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
  public static final Class jaxbVersionClass = JAXBVersion.class;
  private static Grammar grammar;

  private static final Class PRIMARY_INTERFACE_CLASS()
  {
    return Transcoder.class;
  }

  public String ____jaxb_ri____getNamespaceURI()
  {
    return "http://www.blackberry.net";
  }

  public String ____jaxb_ri____getLocalName() {
    return "transcoder";
  }

  public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
    // The handler gets this instance, so the parsed content fills this object rather than a new
    // one.
    return new TranscoderImpl$Unmarshaller(this, context);
  }

  public void serializeBody(XMLSerializer context)
    throws SAXException
  {
    // The order is fixed: the serializer expects namespace declarations, then attributes, then
    // content, and each end call closes one phase before the next starts.
    context.startElement("http://www.blackberry.net", "transcoder");
    super.serializeURIs(context);
    context.endNamespaceDecls();
    super.serializeAttributes(context);
    context.endAttributes();
    super.serializeBody(context);
    context.endElement();
  }

  /**
   * Left empty because serializeBody already writes the inherited attributes on this element's own
   * start tag.
   */
  public void serializeAttributes(XMLSerializer context)
    throws SAXException
  {
  }

  public void serializeURIs(XMLSerializer context)
    throws SAXException
  {
  }

  public Class getPrimaryInterface() {
    return Transcoder.class;
  }

  public DocumentDeclaration createRawValidator() {
    // the schema grammar is deserialized once and cached
    if (grammar == null)
      grammar = SchemaDeserializer.deserialize("");
    // Each call returns a new declaration, but all of them share the one cached grammar.
    return new REDocumentDeclaration(grammar);
  }
}
