/*
 * Binds the XMPP stanza error element "not-allowed" in the "urn:ietf:params:xml:ns:xmpp-stanzas"
 * namespace to an object holding one text value. Serialization writes that element with the value
 * as its text body, while the nested Unmarshaller rebuilds an instance from SAX-style events
 * through a small state machine. The handler is tied to the instance it fills, and both sides read
 * and write the same public value field. A schema grammar is built lazily and cached in a static
 * field for raw validation.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.StanzasnotAllowed;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasnotAllowedImpl implements StanzasnotAllowed, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public static final java.lang.Class jaxbVersionClass = JAXBVersion.class;

    /**
     * Text content of the element, and the only state an instance carries; the unmarshaller writes
     * it directly and serializeBody reads it.
     */
    public java.lang.String value;

    public StanzasnotAllowedImpl() {
    }

    public StanzasnotAllowedImpl(
        final java.lang.String value) {

        this.value = value;
    }

    private static final java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.StanzasnotAllowed.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "not-allowed";
    }

    // Property "Value"
    public java.lang.String getValue() {
        return this.value;
    }

    public void setValue(
        final java.lang.String value) {

        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(
        final net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(
        final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        // Namespace declarations and attributes are closed straight after the start tag because
        // this element has neither, and the text can only follow once both sections are ended.
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "not-allowed");
        context.endNamespaceDecls();
        context.endAttributes();

        try {
            // A conversion failure is handed to the runtime's print-conversion handler rather than
            // thrown here, so the end tag below is still emitted unless that handler throws.
            context.text(this.value, "Value");
        } catch (final java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }

        context.endElement();
    }

    public void serializeAttributes(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        // no attributes to serialize
    }

    public void serializeURIs(
        final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        // no URI declarations to serialize
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StanzasnotAllowed.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call only and then reused by every instance and
        // later call, since the field is static.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    private static com.sun.msv.grammar.Grammar grammar;

    /**
     * States run 0 to 3: 0 waits for the start tag, 1 waits for text, 2 waits for the end tag, and
     * 3 means the element is finished and each further event is handed back to the parent handler.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch(this.state)
            {
            case 0: 
                // Names are compared with ==, so they match only when the context passes the same
                // String instances as these literals.
                if(("not-allowed" == ___local) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri))
                {
                    // Attributes pushed here are popped when the matching end tag arrives in state
                    // 2, keeping the context's attribute stack balanced.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return;
                }
                break;

            case 3: 
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(this.state)
            {
            case 2: 
                // The end tag is accepted only in state 2, after text was stored; an element
                // ending straight from state 1 with no text falls through to the superclass
                // handler.
                if(("not-allowed" == ___local) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri))
                {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;

            case 3: 
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(this.state)
            {
            case 3: 
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(this.state)
            {
            case 3: 
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                // Text arriving in state 0 or 2 matches no case and is dropped without error.
                switch(this.state)
                {
                case 1: 
                    storeValue(value);
                    state = 2;
                    return;

                case 3: 
                    revertToParentFromText(value);
                    return;
                }
            }
            catch(RuntimeException e)
            {
                // Runtime exceptions from storing or reverting are routed to the unexpected-text
                // handler instead of escaping the callback.
                handleUnexpectedTextException(value, e);
            }
        }

        public java.lang.Object owner()
        {
            return impl;
        }

        private void storeValue(String value)
            throws SAXException
        {
            try
            {
                // Stores the raw string without conversion, so a later text event in state 1 would
                // overwrite it, but the state moves to 2 after the first.
                impl.value = value;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        public Unmarshaller(StanzasnotAllowedImpl impl, UnmarshallingContext context)
        {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets a caller start the handler in a state other than 0, for example 1 when the start
         * tag was already consumed elsewhere.
         */
        public Unmarshaller(StanzasnotAllowedImpl impl, UnmarshallingContext context, int startState)
        {
            this(impl, context);
            state = startState;
        }

        /**
         * The instance being filled, also returned by owner().
         */
        public final StanzasnotAllowedImpl impl;
    }

}
