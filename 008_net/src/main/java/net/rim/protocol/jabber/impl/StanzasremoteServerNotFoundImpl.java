package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.StanzasremoteServerNotFound;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class StanzasremoteServerNotFoundImpl implements StanzasremoteServerNotFound, RIElement, JAXBObject, UnmarshallableObject,
    XMLSerializable, ValidatableObject {

  public String remoteServer;
  public static final Class versionClass = JAXBVersion.class;
  private static Grammar grammar;

  public StanzasremoteServerNotFoundImpl() {

  }

  public StanzasremoteServerNotFoundImpl(String remoteServer) {
    this.remoteServer = remoteServer;
  }

  /*
   ***********************************************************
   * INTERFACE IMPLEMENTATION METHODS FOR GETTER AND SETTER
   ***********************************************************
   */

  private final static Class PRIMARY_INTERFACE_CLASS() {
    return net.rim.protocol.jabber.StanzasremoteServerNotFound.class;
  }

  public java.lang.String getRemoteServer() {
    return remoteServer;
  }

  public void setRemoteServer(java.lang.String value) {
    remoteServer = value;
  }
  
  /* (non-Javadoc)
   * @see com.sun.xml.bind.RIElement#____jaxb_ri____getNamespaceURI()
   */
  public String ____jaxb_ri____getNamespaceURI() {
      return ("");
  }

  /* (non-Javadoc)
   * @see com.sun.xml.bind.RIElement#____jaxb_ri____getLocalName()
   */
  public String ____jaxb_ri____getLocalName() {
      return ("remote-server-not-found");
  }
  
  public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
    return new net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl$Unmarshaller(this, context);
  }

  public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
    final net.rim.utility.jaxbruntime.XMLSerializer serializer = context;
    context.startElement("", "remote-server-not-found");
    context.endNamespaceDecls();
    context.endAttributes();
    try {
      context.text(remoteServer, "Value");
    } catch (java.lang.Exception e) {
      net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, serializer);
    }
    context.endElement();
  }

  public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
  }

  public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
  }
  
  public java.lang.Class getPrimaryInterface() {
    return PRIMARY_INTERFACE_CLASS();
  }
  
  public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
    if (grammar == null) {
      grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
    }
    return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
  }

}
