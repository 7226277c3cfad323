package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Stanzasconflict;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class StanzasconflictImpl implements Stanzasconflict, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {


    public String value;

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public String ____jaxb_ri____getNamespaceURI() { return "";}
    public String ____jaxb_ri____getLocalName() { return "conflict";}

    public StanzasconflictImpl() {
    }

    public StanzasconflictImpl(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new StanzasconflictImpl$Unmarshaller(this, context);
    }

    private static final java.lang.Class getStanzasconflictClass() {
        return Stanzasconflict.class;
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer target)
            throws org.xml.sax.SAXException {
        target.startElement("", "conflict");

        target.endNamespaceDecls();
        target.endAttributes();
        {

            try {
                target.text(value, "Value");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(
                        this,
                        e,
                        target);
            }
        }
        target.endElement();

    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer target)
            throws org.xml.sax.SAXException {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer target)
            throws org.xml.sax.SAXException {
    }

    public java.lang.Class getPrimaryInterface() {
        return getStanzasconflictClass();
    }

    private static com.sun.msv.grammar.Grammar grammar;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }
}
