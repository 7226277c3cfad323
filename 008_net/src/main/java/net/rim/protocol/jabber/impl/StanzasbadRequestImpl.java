/*
 * Holds the text of an unqualified bad-request element and connects it to the JAXB-style runtime.
 * createUnmarshaller returns the state machine that fills value during parsing. serializeBody
 * writes the element back out with no attributes or namespace declarations. createRawValidator
 * builds a validator from a grammar that is kept in a static field after the first call.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StanzasbadRequest;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StanzasbadRequestImpl implements StanzasbadRequest, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    public static final Class jaxbVersionClass = JAXBVersion.class;

    /**
     * Public so the unmarshaller can assign it directly.
     */
    public String value;

    public StanzasbadRequestImpl() {
        super();
    }
    private static Grammar validationGrammar;

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "bad-request";
    }

    /**
     * Fills the element's text at construction, the same field the unmarshaller and setValue
     * write.
     */
    public StanzasbadRequestImpl(String newValue) {
        value = newValue;
    }

    private static final Class getRequestInterface() {
        return StanzasbadRequest.class;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String _value) {
        value = _value;
    }

    public UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new StanzasbadRequestImpl$Unmarshaller(this, context);
    }

    /**
     * Closes namespace declarations and attributes, in that order, before writing text; a text
     * conversion failure is reported through Util, and the end tag is still written afterwards.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context) throws SAXException {
        context.startElement("", "bad-request");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (Exception _x) {
            Util.handlePrintConversionException(this, _x, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element carries no attributes.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return StanzasbadRequest.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call only, and every later call reuses the
        // cached instance.
        if (validationGrammar == null) validationGrammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(validationGrammar);
    }
}
