/*
 * Holds the single text value of a remote-connection-failed element in the empty namespace. It
 * creates the matching unmarshaller for reading, writes itself out as a start tag with no
 * attributes followed by the text and the end tag, and builds validators from a grammar loaded
 * once and shared across instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsremoteConnectionFailed;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StreamsremoteConnectionFailedImpl implements StreamsremoteConnectionFailed, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Text content of the element; it may be null and is assigned directly by the unmarshaller.
     */
    public String value;
    public final static java.lang.Class version = (JAXBVersion.class);
    /**
     * Static cache filled on the first createRawValidator call and shared by all instances.
     */
    private static Grammar schemaGrammar = null;

    public StreamsremoteConnectionFailedImpl() {
        super();
    }

    public StreamsremoteConnectionFailedImpl(String value) {
        super();
        this.value = value;
    }

    private static java.lang.Class getInterfaceClass() {
        return StreamsremoteConnectionFailed.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * Together with the empty namespace URI, this names the same element the unmarshaller accepts.
     */
    public String ____jaxb_ri____getLocalName() {
        return "remote-connection-failed";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamsremoteConnectionFailedImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Namespace declarations and attributes are closed, with none written, before the text is
        // emitted.
        context.startElement("", "remote-connection-failed");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this.value, "Value");
        } catch (Exception _x) {
        // A failure while converting the text is reported through Util along with this object and
        // the serializer rather than thrown directly.
        Util.handlePrintConversionException(this, _x, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element carries no attributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.StreamsremoteConnectionFailed.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only once, while each call still returns a new declaration
        // wrapping it.
        if (schemaGrammar == null) {
            schemaGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaGrammar);
    }

}
