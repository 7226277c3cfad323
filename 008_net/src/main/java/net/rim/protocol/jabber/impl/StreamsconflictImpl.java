/*
 * Models a conflict element holding a single string value and connects it to the runtime's
 * unmarshal, serialize and validate steps. createUnmarshaller hands this object to a
 * StreamsconflictImpl$Unmarshaller, which fills value from parsed text. serializeBody writes the
 * element back out with value as its text. createRawValidator builds a validator from a grammar
 * cached in a static field. The name and namespace reported by ____jaxb_ri____getLocalName and
 * ____jaxb_ri____getNamespaceURI match those used by the unmarshaller and by serializeBody.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StreamsconflictImpl implements net.rim.protocol.jabber.Streamsconflict, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Public so the unmarshaller can assign it directly; it stays null until it is set.
     */
    public String value;
    public final static java.lang.Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;

    public StreamsconflictImpl() {
        super();
    }

    public StreamsconflictImpl( String value) {
        super();
        this.value = value;
    }

    final private static java.lang.Class getInterfaceClass() {
        return net.rim.protocol.jabber.Streamsconflict.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "conflict";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamsconflictImpl$Unmarshaller(this, context);
    }

    /**
     * The serializer expects this order: start the element, close namespace declarations, close
     * attributes, then write the text and end the element. A failure while writing the text is
     * reported through Util.handlePrintConversionException, and the element is still closed
     * afterward.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "conflict");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this.value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The element has no attributes and no namespace URIs to declare, so both of these methods
     * write nothing.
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
        return net.rim.protocol.jabber.Streamsconflict.class;
    }

    /**
     * The grammar is deserialized on the first createRawValidator call and reused on later calls;
     * each call still returns a new REDocumentDeclaration.
     */
    private static Grammar grammar = null;
    public DocumentDeclaration createRawValidator() {
        if(grammar == null)
            grammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(grammar);
    }

}
