/*
 * Holds the string value of a resource-constraint element with an empty namespace and converts it
 * to and from XML through the net.rim.utility.jaxbruntime runtime. createUnmarshaller hands
 * parsing to StreamsresourceConstraintImpl$Unmarshaller, which sets resourceConstraint.
 * serializeBody writes that same field back out as the element's text. getValue and setValue read
 * and write the field directly, and createRawValidator builds a validator over a schema grammar
 * shared by all instances.
 */
package net.rim.protocol.jabber.impl;

public class StreamsresourceConstraintImpl implements net.rim.protocol.jabber.StreamsresourceConstraint, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    public String resourceConstraint;
    public final static java.lang.Class version = (JAXBVersion.class);

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "resource-constraint";
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.StreamsresourceConstraint.class;
    }

    public String getValue() {
        return resourceConstraint;
    }

    public void setValue(String _v) {
        resourceConstraint = _v;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new StreamsresourceConstraintImpl$Unmarshaller(this, context);
    }

    /**
     * Writes the start tag, closes the empty namespace and attribute lists, then writes the value
     * as text; a failed conversion of the value is passed to Util instead of being thrown from
     * here.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        context.startElement("", "resource-constraint");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(resourceConstraint, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because the element has no attributes and declares no namespaces, and
     * serializeBody closes both lists itself.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StreamsresourceConstraint.class;
    }

    /**
     * Built on the first createRawValidator call and reused by later calls from any instance.
     */
    private static com.sun.msv.grammar.Grammar grammar = null;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    public StreamsresourceConstraintImpl() {
        super();
    }

    public StreamsresourceConstraintImpl(String _v) {
        resourceConstraint = _v;
    }

}
