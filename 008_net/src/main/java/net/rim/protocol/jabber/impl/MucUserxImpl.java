package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.MucUserx;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class MucUserxImpl
    extends MucUserxTypeImpl
    implements MucUserx, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar grammar;

    private final static Class getMucUserxClass() {
        return net.rim.protocol.jabber.MucUserx.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public String ____jaxb_ri____getLocalName() {
        return "";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucUserxImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The steps run in a fixed order: start tag, namespace declarations, attributes, then
        // content; each end call closes one phase before the next begins.
        context.startElement("http://jabber.org/protocol/muc#user", "");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * This and serializeURIs are empty because serializeBody already writes the inherited
     * attributes and namespaces inside this element, so nothing lands on an enclosing element.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return MucUserx.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call only and then shared by all instances;
        // each call still returns a new declaration over it.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

}
