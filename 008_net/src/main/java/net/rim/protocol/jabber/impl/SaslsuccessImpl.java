/*
 * Holds the text of a SASL success element in the xmpp-sasl namespace and writes it back out as
 * that element. Its unmarshaller fills successValue while reading, and serializeBody emits that
 * value as the element's only content. createRawValidator builds a validator from a grammar cached
 * in a static field that all instances share.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Saslsuccess;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class SaslsuccessImpl implements Saslsuccess, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * The field is public and the unmarshaller assigns it directly, so parsed values bypass
     * setSuccessValue.
     */
    public String successValue;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar grammar;

    public SaslsuccessImpl() {
        super();
    }

    public SaslsuccessImpl(String successValue) {
        super();
        this.successValue = successValue;
    }

    private static final java.lang.Class implementedInterface() {
        return net.rim.protocol.jabber.Saslsuccess.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-sasl";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "success";
    }

    public java.lang.String getSuccessValue() {
        return successValue;
    }

    public void setSuccessValue(java.lang.String value) {
        this.successValue = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call returns a new handler bound to this instance, so unmarshalled text lands in
        // this object's successValue.
        return new net.rim.protocol.jabber.impl.SaslsuccessImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The element carries no namespace declarations or attributes, so both sections are closed
        // at once, before the text.
        context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "success");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(successValue, "Value");
        } catch (java.lang.Exception e) {
            // A failure converting the text is reported here; if the handler returns, endElement
            // still runs and the element is closed.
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
        return (net.rim.protocol.jabber.Saslsuccess.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and reused by every later call on any instance,
        // since the field is static.
        if (grammar == null) {
            grammar = ((com.sun.msv.grammar.Grammar) com.sun.xml.bind.validator.SchemaDeserializer.deserialize(""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
