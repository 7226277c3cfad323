/*
 * Holds the text of a restricted-xml element as one String and is the object the JAXB runtime
 * fills when reading and walks when writing. Reading goes through createUnmarshaller, which gives
 * a RestrictedXmlUnmarshaller this instance so it can store the element text straight into the
 * value field. Writing goes through serializeBody, which emits the start tag, the text and the end
 * tag. The attribute and URI hooks add nothing, and createRawValidator builds validators from a
 * grammar that all instances share.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsrestrictedXml;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StreamsrestrictedXmlImpl
    implements StreamsrestrictedXml, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Public so the unmarshaller can assign the parsed text directly; it stays null if no text
     * event reaches that unmarshaller.
     */
    public String value;
    public final static Class jaxbVersionClass = JAXBVersion.class;

    public StreamsrestrictedXmlImpl() {
    }

    public StreamsrestrictedXmlImpl(String value) {
        this.value = value;
    }


    private static final Class interfaceClass() {
        return StreamsrestrictedXml.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "restricted-xml";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new RestrictedXmlUnmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Namespace declarations and attributes are closed before the text, because this element
        // has neither and the content can only follow once both phases have ended.
        context.startElement("", "restricted-xml");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (Exception e) {
            // A failure while turning the value into text goes to the runtime's handler, and the
            // end tag below is still written afterwards.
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

    public Class getPrimaryInterface() {
        return StreamsrestrictedXml.class;
    }

    private static Grammar schemaGrammar = null;

    public DocumentDeclaration createRawValidator() {
        // Built on the first call and kept in the static field, so later validators for any
        // instance reuse the same grammar.
        if (schemaGrammar==null) {
            schemaGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaGrammar);
    }

}
