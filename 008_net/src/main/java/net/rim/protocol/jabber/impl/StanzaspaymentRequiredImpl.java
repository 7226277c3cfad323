/*
 * Holds the text of a payment-required element with no namespace and converts it to and from XML.
 * For unmarshalling, a handler is created for each context and writes directly into value. For
 * serializing, the start tag is written with no attributes or namespace declarations, then value
 * as text, then the end tag. For validation, a document declaration is built over a schema
 * fragment that is loaded once and cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;

public class StanzaspaymentRequiredImpl implements net.rim.protocol.jabber.StanzaspaymentRequired, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{
    
    public final static java.lang.Class version = (JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * This field is public and is written directly by the unmarshaller as well as through
     * setValue. It stays null after the no-argument constructor until something sets it.
     */
    public java.lang.String value;
    
    public StanzaspaymentRequiredImpl() {
    }
    
    
    public StanzaspaymentRequiredImpl(java.lang.String value) {
        this.value = value ;
    }
    
    
    private static java.lang.Class jaxbImplements() {
        return net.rim.protocol.jabber.StanzaspaymentRequired.class;
    }
    
    
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }
    
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "payment-required";
    }
    
    
    public java.lang.String getValue() {
        return value;
    }
    
    
    public void setValue(java.lang.String value) {
        this.value = value;
    }
    
    
    /**
     * Each call returns a new handler that starts in state 0 and is bound to this instance, so
     * parsed text lands in its value.
     */
    public UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl$Unmarshaller(this, context);
    }
    
    
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        context.startElement("", "payment-required");
        // The element has neither namespace declarations nor attributes, so both sections are
        // closed at once before the text is written.
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (java.lang.Exception e) {
            // A failure while writing value as text goes to the shared print-conversion handler.
            // The end tag is still written afterwards unless that handler throws.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        
        context.endElement();
    }
    
    
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        ;
    }
    
    
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        ;
    }
    
    
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StanzaspaymentRequired.class;
    }
    
    
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The fragment is loaded on the first call and the same instance is reused by later calls.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
}
