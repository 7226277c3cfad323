/*
 * Writes and reads the muc#user invite element around the content model inherited from
 * MucUserinviteTypeImpl. serializeBody wraps the inherited output in invite tags, and the empty
 * overrides keep callers from writing that output twice.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.MucUserinvite;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class MucUserinviteImpl
    extends MucUserinviteTypeImpl
    implements MucUserinvite, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class jaxbVersion = JAXBVersion.class;
    private static Grammar grammar;

    private final static Class getInviteInterface() {
        return MucUserinvite.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public String ____jaxb_ri____getLocalName() {
        return "invite";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call builds a fresh handler from this object and the given context, so no handler
        // is kept between unmarshalling passes.
        return new MucUserinviteImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer needs this order: namespace declarations, then attributes, each part
        // closed before the next, then the child content. The super versions are called because
        // this class's own serializeURIs and serializeAttributes write nothing.
        context.startElement("http://jabber.org/protocol/muc#user", "invite");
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
    public Class getPrimaryInterface() {
        return MucUserinvite.class;
    }

    /**
     * Each call returns a new declaration, but the grammar behind it lives in a static field, so
     * every instance shares it.
     */
    @Override
    public DocumentDeclaration createRawValidator() {
        // grammar is deserialized lazily on first use
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

}
