package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.MucUserdecline;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class MucUserdeclineImpl extends MucUserdeclineTypeImpl implements MucUserdecline, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public static final java.lang.Class jaxbVersion = JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar schemaGrammar;

    public MucUserdeclineImpl() { super(); }

    private static final Class primaryInterfaceClass() { return net.rim.protocol.jabber.MucUserdecline.class; }

    public java.lang.String ____jaxb_ri____getNamespaceURI() { return "http://jabber.org/protocol/muc#user"; }

    public java.lang.String ____jaxb_ri____getLocalName() { return "decline"; }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) { return new MucUserdeclineImpl$Unmarshaller(this, context); }

    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("http://jabber.org/protocol/muc#user", "decline");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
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

    public java.lang.Class getPrimaryInterface() { return net.rim.protocol.jabber.MucUserdecline.class; }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaGrammar == null) { schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(""); }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }
}
