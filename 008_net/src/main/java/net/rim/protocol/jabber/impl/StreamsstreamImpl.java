/*
 * Binds the Jabber streams-namespace "stream" element onto the content model inherited from the
 * parent type. It names the element, gives each unmarshalling context its own event handler, wraps
 * the parent's serialization inside this element's start and end, and builds validators from a
 * grammar that is loaded once.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Streamsstream;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

public class StreamsstreamImpl
    extends net.rim.protocol.jabber.impl.StreamsstreamTypeImpl
    implements net.rim.protocol.jabber.Streamsstream, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public static final java.lang.Class jaxbVersionClass = JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return Streamsstream.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://etherx.jabber.org/streams";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "stream";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call makes a new handler bound to this object and the given context.
        return new StreamsstreamImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.a(("http://etherx.jabber.org/streams"), "stream");
        // The phases run in a fixed order: namespace declarations, then attributes, then the
        // parent's body content. Each phase is closed by its end call before the next one starts.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * The class adds no attributes of its own, so serializeBody calls the parent's version
     * directly through super.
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
        return (Streamsstream.class);
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and kept in a static field, so every later
        // validator reuses it.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
