package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StanzasregistrationRequired;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StanzasregistrationRequiredImpl implements StanzasregistrationRequired, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public String value;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar schemaGrammar = null;

    public StanzasregistrationRequiredImpl() {
    }

    public StanzasregistrationRequiredImpl(String value) {
        this.value = value;
    }

    private static final Class getRequiredInterface() {
        return StanzasregistrationRequired.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "registration-required";
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StanzasregistrationRequiredImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "registration-required");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this.value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return StanzasregistrationRequired.class;
    }

    public DocumentDeclaration createRawValidator() {
        if (schemaGrammar == null) {
            schemaGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaGrammar);
    }

}
