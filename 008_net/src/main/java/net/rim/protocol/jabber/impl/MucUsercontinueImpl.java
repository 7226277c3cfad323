/*
 * Holds the string content of a muc#user <continue> element and converts it in both directions.
 * createUnmarshaller returns a handler that fills value from SAX events, and serializeBody writes
 * value back out as the element's text. The element has no attributes or namespace declarations of
 * its own, so the attribute and URI serializers emit nothing. Validation uses a schema grammar
 * loaded once and shared by all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.MucUsercontinue;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class MucUsercontinueImpl implements MucUsercontinue, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public static final java.lang.Class jaxbVersion = JAXBVersion.class;
    /**
     * Public so the unmarshaller can assign it directly; it stays null after the no-argument
     * constructor until text is read or setValue is called.
     */
    public java.lang.String value;
    private static com.sun.msv.grammar.Grammar schemaGrammar;

    public MucUsercontinueImpl() { super(); }

    public MucUsercontinueImpl(java.lang.String value) {
        this.value = value;
    }

    private static final Class primaryInterfaceClass() { return net.rim.protocol.jabber.MucUsercontinue.class; }

    public java.lang.String ____jaxb_ri____getNamespaceURI() { return "http://jabber.org/protocol/muc#user"; }

    public java.lang.String ____jaxb_ri____getLocalName() { return "continue"; }

    public java.lang.String getValue() { return value; }

    public void setValue(java.lang.String value) { this.value = value; }

    /**
     * Each call gives a new handler in state 0, which expects the <continue> start tag next.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) { return new MucUsercontinueImpl$Unmarshaller(this, context); }

    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("http://jabber.org/protocol/muc#user", "continue");
        context.endNamespaceDecls();
        context.endAttributes();
        // A failure converting value to text goes to handlePrintConversionException instead of
        // propagating directly from here.
        try { context.text(value, "Value");
        } catch (java.lang.Exception e) { net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context); }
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

    public java.lang.Class getPrimaryInterface() { return net.rim.protocol.jabber.MucUsercontinue.class; }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call and cached in the static field; each call
        // still returns a new declaration over that shared grammar.
        if (schemaGrammar == null) { schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(""); }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }
}
