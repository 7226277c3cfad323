/*
 * Binds the XMPP stream error element connection-timeout, in the streams namespace, to an object
 * that holds the element's text content. serializeBody writes the element and its text out through
 * an XMLSerializer. The nested Unmarshaller reads it back from parse events and writes the text
 * straight into its outer object's public field. createRawValidator builds a grammar on its first
 * call and keeps it in a static field shared by every instance.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsconnectionTimeout;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class StreamsconnectionTimeoutImpl implements StreamsconnectionTimeout, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Element text; null until a constructor argument, setValue or unmarshalled text sets it, and
     * serialized exactly as stored.
     */
    public String connectionTimeout;
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    /**
     * Filled on the first createRawValidator call and reused by later calls on any instance.
     */
    private static Grammar schemaGrammar = null;

    public StreamsconnectionTimeoutImpl() {
    }

    public StreamsconnectionTimeoutImpl(String _connectionTimeout) {
        this.connectionTimeout = _connectionTimeout;
    }

    private static Class getStreamsconnectionTimeoutInterface() {
        return net.rim.protocol.jabber.StreamsconnectionTimeout.class;
    }

    /**
     * This namespace and the local name below are the same literals that serializeBody writes and
     * the Unmarshaller matches.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public String ____jaxb_ri____getLocalName() {
        return "connection-timeout";
    }

    public String getValue() {
        return this.connectionTimeout;
    }

    public void setValue(String value) {
        this.connectionTimeout = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * Writes the start tag with no namespace declarations or attributes, then the text, then the
     * end tag; a text conversion failure goes to Util, so endElement still runs whenever that
     * handler returns normally.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "connection-timeout");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this.connectionTimeout, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The element carries no attributes or extra namespace URIs, so this hook and the next are
     * empty.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StreamsconnectionTimeout.class;
    }

    public DocumentDeclaration createRawValidator() {
        // Only the first call deserializes; each call returns a new declaration wrapping the same
        // grammar.
        if (schemaGrammar == null) {
            schemaGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaGrammar);
    }

    /**
     * State machine: 0 waits for the start tag, 1 waits for text, 2 waits for the end tag, and 3
     * means the element is done and later events go back to the parent handler.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        /** Creates a new instance of Unmarshaller */
        public Unmarshaller(final StreamsconnectionTimeoutImpl outer, final UnmarshallingContext context) {
            super(context, "----");
            this.outer = outer;
        }

        /**
         * Resumes part way through the element; startState 1, for example, treats the start tag as
         * already read, so the next text goes straight into connectionTimeout.
         */
        public Unmarshaller(final StreamsconnectionTimeoutImpl outer, final UnmarshallingContext context, final int startState) {
            this(outer, context);
            this.state = startState;
        }

        public Object owner() {
            return this.outer;
        }

        public void enterElement(final String namespace, final String local, final String qname, final Attributes atts) throws SAXException {
            switch(this.state) {
            case 0:
                // Names are compared by identity, so a match needs the same string instances as
                // these literals; the attributes pushed here stay scoped to this element until
                // popAttributes at its end tag.
                if (("connection-timeout" == local && "urn:ietf:params:xml:ns:xmpp-streams" == namespace)) {
                    this.context.pushAttributes(atts, true);
                    this.state = 1;
                    return;
                }
                break;

            // Once the element is finished, any further start tag belongs to the parent.
            case 3:
                this.revertToParentFromEnterElement(namespace, local, qname, atts);
                return;
            }
            // Any event this state does not accept is passed to the base class.
            super.enterElement(namespace, local, qname, atts);
        }

        public void leaveElement(final String namespace, final String local, final String qname) throws SAXException {
            switch(this.state) {
            case 2:
                // Pops the attributes pushed when the start tag was matched in state 0.
                if (("connection-timeout" == local && "urn:ietf:params:xml:ns:xmpp-streams" == namespace)) {
                    this.context.popAttributes();
                    this.state = 3;
                    return;
                }
                break;

            case 3:
                this.revertToParentFromLeaveElement(namespace, local, qname);
                return;
            }
            super.leaveElement(namespace, local, qname);
        }

        public void enterAttribute(final String namespace, final String local, final String qname) throws SAXException {
            switch(this.state) {
            case 3:
                this.revertToParentFromEnterAttribute(namespace, local, qname);
                return;

            default:
                super.enterAttribute(namespace, local, qname);
                return;
            }
        }

        public void leaveAttribute(final String namespace, final String local, final String qname) throws SAXException {
            switch(this.state) {
            case 3:
                this.revertToParentFromLeaveAttribute(namespace, local, qname);
                return;

            default:
                super.leaveAttribute(namespace, local, qname);
                return;
            }
        }

        /**
         * Text in state 0 or 2 matches no case and is dropped. For input connection-timeout with
         * the text abc, the start tag moves 0 to 1, abc is stored and moves 1 to 2, and the end
         * tag moves 2 to 3.
         */
        public void handleText(final String value) throws SAXException {
            try {
                switch(this.state) {
                case 1:
                    this.storeConnectionTimeout(value);
                    this.state = 2;
                    break;

                case 3:
                    this.revertToParentFromText(value);
                    break;
                }
            } catch (RuntimeException e) {
                // Runtime failures from storing the text or from handing it to the parent are
                // reported here together with the text.
                this.handleUnexpectedTextException(value, e);
            }
        }

        private void storeConnectionTimeout(final String value) throws SAXException {
            try {
                // The text is stored as is, with no conversion.
                this.outer.connectionTimeout = value;
            } catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }

        public final StreamsconnectionTimeoutImpl outer;
    }

}
