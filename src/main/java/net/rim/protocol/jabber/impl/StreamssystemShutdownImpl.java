/*
 * Represents the system-shutdown element in the urn:ietf:params:xml:ns:xmpp-streams namespace as
 * an object that holds one string of text content, and converts it to and from XML. serializeBody
 * writes the element around that text. The nested Unmarshaller is a state machine driven by
 * SAX-style events, and it fills the same object's value field. createRawValidator deserializes a
 * schema grammar once and keeps it in a static field for validation.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.StreamssystemShutdown;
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
public class StreamssystemShutdownImpl
    implements StreamssystemShutdown, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Text content of the element: set by a constructor, by setValue or directly by the
     * unmarshaller, and handed to the serializer by serializeBody.
     */
    public String value;
    public final static Class version = JAXBVersion.class;

    private static com.sun.msv.grammar.Grammar schemaFragment;

    public StreamssystemShutdownImpl() {
    }

    public StreamssystemShutdownImpl(final String _value) {
        this.value = _value;
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return StreamssystemShutdown.class;
    }

    /**
     * This namespace and local name match the literals tested in serializeBody and in the
     * unmarshaller, so all of them must change together.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public String ____jaxb_ri____getLocalName() {
        return "system-shutdown";
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(final UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The calls follow the serializer's order: open the element, close the namespace declarations,
     * close the attributes, then write the text. A conversion failure while writing the text goes
     * to Util.handlePrintConversionException instead of being thrown here, and endElement still
     * runs if that handler returns normally.
     */
    public void serializeBody(final XMLSerializer context)
        throws SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "system-shutdown");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element has no attributes, so serializeBody produces all of its output.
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
        return StreamssystemShutdown.class;
    }

    /**
     * The grammar is deserialized on the first call and cached for every instance, but each call
     * wraps it in a new document declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State 0 waits for the start tag, 1 for the text and 2 for the end tag, and 3 sends every
     * later event back to the parent handler. For <system-shutdown>bye</system-shutdown>, the
     * start tag moves 0 to 1, the text bye moves 1 to 2, and the end tag moves 2 to 3.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public final StreamssystemShutdownImpl outer;

        public Unmarshaller(final StreamssystemShutdownImpl _owner, final UnmarshallingContext _context) {
            super(_context, "----");
            this.outer = _owner;
        }

        public Unmarshaller(final StreamssystemShutdownImpl _owner, final UnmarshallingContext _context, final int _startState) {
            this(_owner, _context);
            this.state = _startState;
        }

        public Object owner() {
            return this.outer;
        }

        public void enterElement(final String ___uri, final String ___local, final String ___qname, final Attributes __atts)
            throws SAXException
        {
            switch (this.state) {
                case  0 :
                    // Names are compared with ==, so they match only when the context supplies the
                    // very String instances of these literals, such as interned strings; anything
                    // else falls through to the base class.
                    if ((("system-shutdown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                        // The attributes pushed here are popped on the matching end tag, which
                        // keeps the context's attribute stack balanced.
                        context.pushAttributes(__atts, true);
                        this.state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(final String ___uri, final String ___local, final String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case  2 :
                    // An end tag that arrives in state 1, as for an empty element with no text,
                    // does not match here and goes to the base class.
                    if ((("system-shutdown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                        context.popAttributes();
                        this.state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(final String ___uri, final String ___local, final String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(final String ___uri, final String ___local, final String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is stored only in state 1 and is ignored in states 0 and 2. A RuntimeException goes
         * to handleUnexpectedTextException.
         */
        public void handleText(final String value) throws SAXException {
            try {
                switch (this.state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        this.setValue(value);
                        this.state = 2;
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Writes the owning object's field directly rather than through its public setter, and
         * reports any exception through handleParseConversionException.
         */
        private void setValue(final String value)
            throws SAXException
        {
            try {
                this.outer.value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
