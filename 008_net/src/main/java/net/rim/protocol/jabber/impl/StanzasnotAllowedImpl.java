package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.StanzasnotAllowed;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class StanzasnotAllowedImpl implements StanzasnotAllowed, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public static final java.lang.Class jaxbVersionClass = JAXBVersion.class;

    public java.lang.String value;

    public StanzasnotAllowedImpl() {
    }

    public StanzasnotAllowedImpl(
        final java.lang.String value) {

        this.value = value;
    }

    private static final java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.StanzasnotAllowed.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "not-allowed";
    }

    // Property "Value"
    public java.lang.String getValue() {
        return this.value;
    }

    public void setValue(
        final java.lang.String value) {

        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(
        final net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.StanzasnotAllowedImpl$Unmarshaller(this, context);
    }

    public void serializeBody(
        final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        context.startElement("", "not-allowed");
        context.endNamespaceDecls();
        context.endAttributes();

        try {
            context.text(this.value, "Value");
        } catch (final java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }

        context.endElement();
    }

    public void serializeAttributes(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        // no attributes to serialize
    }

    public void serializeURIs(
        final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        // no URI declarations to serialize
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StanzasnotAllowed.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    private static com.sun.msv.grammar.Grammar grammar;
}
