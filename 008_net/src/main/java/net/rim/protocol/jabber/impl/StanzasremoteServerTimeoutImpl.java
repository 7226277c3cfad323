/*
 * Holds the text content of a remote-server-timeout element with an empty namespace URI and lets
 * the JAXB runtime read, write and validate it. createUnmarshaller returns a state-machine handler
 * that fills value from parsed XML. serializeBody writes value back out as the element's only
 * content. createRawValidator builds a validator from a grammar that is deserialized once and kept
 * in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StanzasremoteServerTimeoutImpl implements net.rim.protocol.jabber.StanzasremoteServerTimeout, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The element's text. It stays null unless set by the one-argument constructor, setValue or
     * unmarshalling.
     */
    public java.lang.String value;
    public final static Class jaxbVersionClass = net.rim.protocol.jabber.impl.JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public StanzasremoteServerTimeoutImpl() {
        super();
    }

    public StanzasremoteServerTimeoutImpl(java.lang.String value) {
        super();
        this.value = value;
    }

    private static final java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.StanzasremoteServerTimeout.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "remote-server-timeout";
    }

    public java.lang.String getValue() {
        return this.value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }

    /**
     * Each call creates a fresh handler bound to this object, so parsed text lands in this
     * instance's value field.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.StanzasremoteServerTimeoutImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "remote-server-timeout");
        // The namespace-declaration and attribute sections are closed right away because this
        // element carries neither.
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this.value, "Value");
        } catch (java.lang.Exception e) {
            // A failure converting value to text goes to the runtime's print-conversion handler
            // with this object as the source. If that handler returns, the end tag is still
            // written.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because the element has no attributes; serializeBody writes the whole element
     * itself.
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
        return net.rim.protocol.jabber.StanzasremoteServerTimeout.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only on the first call and reused afterwards, but each call
        // still returns a new document declaration wrapping it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

}
