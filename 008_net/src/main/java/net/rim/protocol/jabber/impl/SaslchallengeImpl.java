package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Saslchallenge;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class SaslchallengeImpl implements Saslchallenge, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    public String challenge;
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    
    public SaslchallengeImpl() {
    }
    
    public SaslchallengeImpl(String challenge) {
        this.challenge = challenge;
    }
    
    private static Grammar grammar;
    
    private static final java.lang.Class getSaslchallengeInterface() {
        return net.rim.protocol.jabber.Saslchallenge.class;
    }
    
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }
    
    public String ____jaxb_ri____getLocalName() {
        return "challenge";
    }
    
    public String getChallenge() {
        return challenge;
    }
    
    public void setChallenge(String value) {
        challenge = value;
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new SaslchallengeImpl$Unmarshaller(this, context);
    }
    
    public void serializeBody(XMLSerializer target) throws SAXException {
        target.startElement("", "challenge");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text((java.lang.String)challenge, "Value");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
    }
    
    public void serializeAttributes(XMLSerializer target) throws SAXException {

    }
    
    public void serializeURIs(XMLSerializer target) throws SAXException {

    }
    
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Saslchallenge.class;
    }
    
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }
    
}
