/*
 * Holds the text of an XMPP stanza internal-server-error element and converts it to and from XML.
 * Parsing goes through StanzasinternalServerErrorImpl$Unmarshaller, which writes the value field.
 * serializeBody writes the element with that value as its only content. createRawValidator
 * supplies a schema grammar for validation, built once and cached in a static field that every
 * instance shares.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StanzasinternalServerError;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

/**
 * JAXB RI interface implementation 
 */
public class StanzasinternalServerErrorImpl implements StanzasinternalServerError, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Element text; it is public so the unmarshaller can assign it directly, and it stays null
     * until set.
     */
    public String value;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private static final java.lang.Class getInterfaceClass() {
        return (net.rim.protocol.jabber.StanzasinternalServerError.class);
    }

    /**
     * This namespace and local name must match the ones the unmarshaller checks and serializeBody
     * writes.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public String ____jaxb_ri____getLocalName() {
        return "internal-server-error";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StanzasinternalServerErrorImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        final StanzasinternalServerErrorImpl bean = this;
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "internal-server-error");
        // The element has no attributes or extra namespace declarations, so both sections are
        // closed right after the start tag; serializeAttributes and serializeURIs are empty for
        // the same reason.
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is passed to Util.handlePrintConversionException, and the
            // element is still closed below if that handler returns.
            context.text(bean.value, "Value");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StanzasinternalServerError.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call only; each call then wraps that shared
        // grammar in a new declaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    public StanzasinternalServerErrorImpl() {
        super();
    }

    /**
     * Builds an element ready to serialize with its text already set.
     */
    public StanzasinternalServerErrorImpl(String value) {
        super();
        this.value = value;
    }

}
