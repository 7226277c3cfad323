/*
 * Holds the string content of a resource-constraint element and connects it to a JAXB-style
 * runtime. Reading goes through createUnmarshaller, whose handler writes the value field. Writing
 * goes through serializeBody, which emits the element with no attributes and the value as its
 * text. Validation builds a verifier from a grammar that is loaded once and kept in a static
 * field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StanzasresourceConstraint;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StanzasresourceConstraintImpl implements StanzasresourceConstraint, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public java.lang.String value;

    public final static Class jaxbVersionClass = net.rim.protocol.jabber.impl.JAXBVersion.class;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return StanzasresourceConstraint.class;
    }

    public StanzasresourceConstraintImpl() {
        super();
    }

    public StanzasresourceConstraintImpl(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * This local name matches the one the unmarshaller checks in enterElement and the one
     * serializeBody writes.
     */
    public String ____jaxb_ri____getLocalName() {
        return "resource-constraint";
    }

    /**
     * Each call creates a fresh handler in state 0 that writes back into this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StanzasresourceConstraintImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer is told that namespace declarations and attributes are finished, in that
        // order, before any text is written.
        context.startElement("", "resource-constraint");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is caught and passed to Util.handlePrintConversionException; if
            // that call returns, endElement still closes the element.
            context.text(this.value, "Value");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * This is empty because the element has no attributes of its own; serializeURIs below is empty
     * for the same reason.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return StanzasresourceConstraint.class;
    }

    public DocumentDeclaration createRawValidator() {
        // the grammar is deserialized once and shared by all instances
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        // Each call returns a new declaration object built over the cached grammar.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * Stays null until the first createRawValidator call.
     */
    private static com.sun.msv.grammar.Grammar grammar;

}
