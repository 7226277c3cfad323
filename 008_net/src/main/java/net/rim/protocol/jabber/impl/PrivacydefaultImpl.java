package net.rim.protocol.jabber.impl;

import org.xml.sax.SAXException;

public class PrivacydefaultImpl extends net.rim.protocol.jabber.impl.PrivacydefaultTypeImpl implements net.rim.protocol.jabber.Privacydefault, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.jabber.impl.JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;
    
    public PrivacydefaultImpl() {
    }
    
    private static java.lang.Class primaryInterfaceClass() {
        return net.rim.protocol.jabber.Privacydefault.class;
    }
    
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:privacy";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "default";
    }
    
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.PrivacydefaultImpl.Unmarshaller(this, context);
    }
    
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException {
        context.startElement("jabber:iq:privacy", "default");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }
    
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException {
    }
    
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException {
    }
    
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Privacydefault.class;
    }
    
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }
    
}
