/*
 * Holds the text of an unsupported-stanza-type element and converts it to and from XML. For
 * reading, createUnmarshaller binds a new StreamsunsupportedStanzaTypeImpl$Unmarshaller to this
 * object so that parsed text lands in value. For writing, serializeBody emits the element with its
 * text and no attributes.
 */
package net.rim.protocol.jabber.impl;

public class StreamsunsupportedStanzaTypeImpl implements net.rim.protocol.jabber.StreamsunsupportedStanzaType, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public java.lang.String value;
    public final static java.lang.Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Built on first use by createRawValidator and then shared by every instance through this
     * static field.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.StreamsunsupportedStanzaTypeImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The element is written in the empty namespace with no namespace declarations or
        // attributes, which matches serializeAttributes and serializeURIs writing nothing.
        context.startElement("", "unsupported-stanza-type");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure goes to Util.handlePrintConversionException; if that handler
            // returns, endElement still closes the element.
            context.text(value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return(net.rim.protocol.jabber.StreamsunsupportedStanzaType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public StreamsunsupportedStanzaTypeImpl() {
        super();
    }

    public StreamsunsupportedStanzaTypeImpl(java.lang.String value) {
        super();
        this.value = value;
    }

    private static final java.lang.Class getApplicationInterface() {
        return(net.rim.protocol.jabber.StreamsunsupportedStanzaType.class);
    }

    /**
     * Together with the local name below, this names the element the object stands for:
     * unsupported-stanza-type with an empty namespace URI.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "unsupported-stanza-type";
    }

}
