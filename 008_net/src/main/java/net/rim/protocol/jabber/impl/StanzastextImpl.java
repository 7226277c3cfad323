package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.Stanzastext;

public class StanzastextImpl
    extends StanzastextTypeImpl
    implements Stanzastext, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    public StanzastextImpl() {
        super();
    }
    
    public final static java.lang.Class jaxbVersion = JAXBVersion.class;
    
    private static final java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.Stanzastext.class;
    }
    
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "text";
    }
    
    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new StanzastextImpl$Unmarshaller(this, context);
    }
    
    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.a("", "text");
        super.serializeURIs(context);
        context.b();
        super.serializeAttributes(context);
        context.c();
        super.serializeBody(context);
        context.d();
    }
    
    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Stanzastext.class;
    }
    
    private static com.sun.msv.grammar.Grammar grammar;
    
    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
