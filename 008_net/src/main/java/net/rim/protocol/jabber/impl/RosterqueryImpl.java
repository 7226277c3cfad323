package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class RosterqueryImpl
    extends RosterqueryTypeImpl
    implements net.rim.protocol.jabber.Rosterquery, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{


    public final static java.lang.Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;

    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class rosterqueryInterface() {
        return net.rim.protocol.jabber.Rosterquery.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:roster";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "query";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new RosterqueryImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:iq:roster", "query");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    @Override
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Rosterquery.class;
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
