package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.servicebookpusher.sbp10.LengthFieldSize;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class LengthFieldSizeImpl implements LengthFieldSize, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public String value;

    public final static Class jaxbVersionType = JAXBVersion.class;
    private static Grammar grammar;

    public LengthFieldSizeImpl() {
    }

    public LengthFieldSizeImpl(java.lang.String value) {
        super();
        this.value = value;
    }

    public java.lang.String getLengthText() {
        return value;
    }

    public void setLengthText(java.lang.String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new LengthFieldSizeImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
            throws SAXException {
        context.a("http://www.blackberry.net", "LengthFieldSize");
        context.b();
        context.c();
        try {
            context.b(value, "Value");
        } catch (java.lang.Exception e) {
            Util.a(this, e, context);
        }
        context.d();
    }

    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
    }

    public void serializeURIs(XMLSerializer context)
            throws SAXException {
    }

    public Class getPrimaryInterface() {
        return (LengthFieldSize.class);
    }

    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    private static final java.lang.Class getLengthFieldSizeClass() {
        return LengthFieldSize.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName() {
        return "LengthFieldSize";
    }

}
