/*
 * Holds the text of a subscription-required element with an empty namespace URI in one public
 * string field, which XML binding code reads and writes. createUnmarshaller returns a reader that
 * stores parsed text straight into that field. serializeBody writes the field back out as the
 * element's text. createRawValidator builds a validator from a grammar that is cached in a static
 * field after its first load.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.StanzassubscriptionRequired;

public class StanzassubscriptionRequiredImpl implements StanzassubscriptionRequired, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    public StanzassubscriptionRequiredImpl() {
        super();
    }
    
    public StanzassubscriptionRequiredImpl(final String value) {
        super();
        this.value = value;
    }
    
    /**
     * Written directly by the unmarshaller as well as by setValue; stays null after the
     * no-argument constructor until one of them runs.
     */
    public java.lang.String value;
    public final static java.lang.Class jaxbVersion = JAXBVersion.class;
    
    private static final java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.StanzassubscriptionRequired.class;
    }
    
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "subscription-required";
    }
    
    public java.lang.String getValue() {
        return value;
    }
    
    public void setValue(java.lang.String value) {
        this.value = value;
    }
    
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // Each call returns a new handler bound to this instance, so parsed text overwrites this
        // object's value.
        return new StanzassubscriptionRequiredImpl$Unmarshaller(this, context);
    }
    
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The start tag is written with no namespace declarations and no attributes before the
        // text.
        context.startElement("", "subscription-required");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        }
        catch (java.lang.Exception e) {
            // A conversion failure is reported here; if this call returns normally, endElement
            // still closes the tag.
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
        return net.rim.protocol.jabber.StanzassubscriptionRequired.class;
    }
    
    private static com.sun.msv.grammar.Grammar grammar;
    
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is loaded only on the first call and shared by every later call.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
