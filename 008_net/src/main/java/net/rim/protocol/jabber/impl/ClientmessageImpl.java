/*
 * Binds the message element in the jabber:client namespace to a JAXB object, wrapping the content
 * that ClientmessageTypeImpl handles in that element. Serializing writes the start tag, then the
 * superclass's namespace declarations, attributes and body, then closes the tag. Unmarshalling
 * goes to a companion handler, and validation uses a grammar built once and kept in a static
 * field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Clientmessage;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

public class ClientmessageImpl extends ClientmessageTypeImpl
    implements Clientmessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class getClientmessageClass() {
        return Clientmessage.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "message";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ClientmessageImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The steps follow the serializer's order: namespace declarations, then attributes, then
        // content. The super calls are used because this class's own overrides write nothing.
        context.startElement("jabber:client", "message");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty, so the wrapper adds no attributes of its own; the type's attributes are written
     * through the super call in serializeBody.
     */
    @Override
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    @Override
    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    @Override
    public java.lang.Class getPrimaryInterface() {
        return (Clientmessage.class);
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and then reused for every later validator, across
        // all instances.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

}
