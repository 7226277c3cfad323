/*
 * Holds the text content of a not-authorized element and provides the hooks the jaxbruntime code
 * calls on it. createUnmarshaller hands parsing to StreamsnotAuthorizedImpl$Unmarshaller, which
 * writes value, and serializeBody writes value back out as the element's text. The element has no
 * attributes or namespace URIs of its own, so both of those serialize methods are empty.
 * createRawValidator builds a validator over a grammar cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StreamsnotAuthorizedImpl implements net.rim.protocol.jabber.StreamsnotAuthorized, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Public because the unmarshaller assigns it directly. It stays null when the no-argument
     * constructor is used and nothing sets it.
     */
    public String value;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public StreamsnotAuthorizedImpl() {
    }

    public StreamsnotAuthorizedImpl(String value) {
        this.value = value;
    }

    private static Grammar grammar = null;

    private static final Class getInterfaceClass() {
        return net.rim.protocol.jabber.StreamsnotAuthorized.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        // intern() returns the pooled instance, which reference comparisons such as those in the
        // unmarshaller rely on.
        return "".intern();
    }

    public String ____jaxb_ri____getLocalName() {
        return "not-authorized";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamsnotAuthorizedImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Nothing is declared or attributed, so both phases are closed straight after the start
        // tag, before the text is written.
        context.startElement("".intern(), "not-authorized");

        context.endNamespaceDecls();

        context.endAttributes();

    // -- VALUE --
        try {
            //core-serializator
            context.text(( this.value ), "Value");
        } catch (Exception e) {
            // A conversion failure while printing is handed to Util along with this object. If
            // that call returns normally, the end tag is still written.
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
        return (net.rim.protocol.jabber.StreamsnotAuthorized.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized lazily on first use and cached in the static field. The
        // check has no lock, so two concurrent first calls can both deserialize it.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize((
                ""));
        }
        // Each call gets a new declaration built over the shared cached grammar.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
