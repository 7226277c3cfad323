/*
 * Binds the item element of the muc#user namespace to a Java object, reusing its parent type's
 * content and adding only the element name, an unmarshalling handler and the wrapping tags.
 * Serialization writes the start tag, then the parent's namespace declarations, attributes and
 * body, in that order.
 */
package net.rim.protocol.jabber.impl;

public class MucUseritemImpl extends net.rim.protocol.jabber.impl.MucUseritemTypeImpl implements net.rim.protocol.jabber.MucUseritem, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{


    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private final static java.lang.Class primaryInterfaceClass() {
        return (net.rim.protocol.jabber.MucUseritem.class);
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.MucUseritem.class);
    }


    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "item";
    }

    /**
     * The returned handler is bound to this instance, so unmarshalled content fills this object.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.MucUseritemImpl.Unmarshaller(this, context);
    }

    /**
     * The serializer needs this order: namespace declarations end before attributes, and
     * attributes end before child content, with each super call filling its own phase.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://jabber.org/protocol/muc#user", "item");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody already writes the parent's attributes inside this
     * element's own start tag.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }


    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // the grammar is deserialized once and shared by all instances
        if( ____jaxb_ri____grammar == null ) {
            ____jaxb_ri____grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                ""
             );
        }
        // Each call returns a new declaration that wraps the one shared grammar.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(____jaxb_ri____grammar);
    }
    private static com.sun.msv.grammar.Grammar ____jaxb_ri____grammar;
}
