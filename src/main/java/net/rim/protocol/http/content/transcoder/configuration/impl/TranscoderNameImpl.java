/*
 * Holds a single string value for the transcoder-name element and converts it to and from XML.
 * Writing goes through serializeBody, which emits the whole element with its text. Reading goes
 * through createUnmarshaller, whose handler writes the value field directly as SAX events arrive.
 * createRawValidator supplies a grammar for checking.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.http.content.transcoder.configuration.TranscoderName;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class TranscoderNameImpl
    implements TranscoderName, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Public because the unmarshaller assigns it directly; it stays null after the no-argument
     * constructor until it is set.
     */
    public String value;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar validationGrammar;

    public TranscoderNameImpl() {
    }

    public TranscoderNameImpl(final String value) {
        this.value = value;
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return TranscoderName.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName() {
        return "transcoder-name";
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value  = value;
    }

    public void serializeBody(final XMLSerializer context)
        throws SAXException
    {
        // The start tag, namespace declarations and attributes are closed in this order before any
        // content; this element has no namespaces or attributes of its own, so both end calls
        // follow at once.
        context.startElement("http://www.blackberry.net", "transcoder-name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (Exception e) {
            // A failed text conversion is passed to the runtime helper rather than thrown directly
            // from here.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because serializeBody writes the complete start tag itself, so there is nothing
     * to add.
     */
    public void serializeAttributes(final XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(final XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return TranscoderName.class;
    }

    public UnmarshallingEventHandler createUnmarshaller(final UnmarshallingContext context) {
        return new TranscoderNameImpl$Unmarshaller(this, context);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is cached in a static field; it is built on the first call that finds it
        // null and reused by later calls.
        if (validationGrammar == null) {
            validationGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(validationGrammar);
    }

}
