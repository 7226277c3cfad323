package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Saslauth;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class SaslauthImpl extends AuthTypeImpl implements Saslauth, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    
    public SaslauthImpl() {
    }
    
    private static Grammar grammar;
    
    private static final java.lang.Class getSaslauthInterface() {
        return net.rim.protocol.jabber.Saslauth.class;
    }
    
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }
    
    public String ____jaxb_ri____getLocalName() {
        return "auth";
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new SaslauthImpl$Unmarshaller(this, context);
    }
    
    public void serializeBody(XMLSerializer target) throws SAXException {
        target.startElement("", "auth");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeBody(target);
        target.endElement();
    }
    
    public void serializeAttributes(XMLSerializer target) throws SAXException {

    }
    
    public void serializeURIs(XMLSerializer target) throws SAXException {

    }
    
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Saslauth.class;
    }
    
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }
    
}
