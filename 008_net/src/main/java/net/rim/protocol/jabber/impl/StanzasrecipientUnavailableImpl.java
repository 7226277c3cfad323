/*
 * Holds the text content of a recipient-unavailable element in the empty namespace and converts it
 * between XML and the object. For reading, createUnmarshaller returns a handler that fills the
 * public value field. For writing, serializeBody emits the start tag, no namespace declarations or
 * attributes, the value as text, and the end tag. For validation, createRawValidator wraps a
 * grammar that is loaded once and kept in a static field shared by all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StanzasrecipientUnavailable;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StanzasrecipientUnavailableImpl
    implements StanzasrecipientUnavailable, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Element text. It stays null until a constructor, setValue or the unmarshaller sets it.
     */
    public String value;
    public final static Class contextClass = net.rim.protocol.jabber.impl.JAXBVersion.class;

    public StanzasrecipientUnavailableImpl() {    }

    public StanzasrecipientUnavailableImpl(String value)
    {
        this.value = value;    
    }

    private static final Class interfaceClass() {
        return StanzasrecipientUnavailable.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "recipient-unavailable";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String _value) {
        this.value = _value;
    }

    /**
     * Each call builds a new handler bound to this instance, so the parsed text is stored here and
     * not in some other object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StanzasrecipientUnavailableImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "recipient-unavailable");
        // Namespace declarations and attributes are closed right away, in this order, because the
        // element writes neither of them.
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (Exception e) {
            // If converting the value to text fails, the failure goes to the utility handler, and
            // endElement closes the tag only if that handler returns normally.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because this element writes no attributes.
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
        return (StanzasrecipientUnavailable.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call only, and later calls and other instances
        // reuse it. Each call still returns a fresh REDocumentDeclaration.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    private static Grammar grammar;

}
