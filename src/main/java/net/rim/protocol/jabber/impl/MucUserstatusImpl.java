/*
 * Maps the muc#user status element onto the content model inherited from MucUserstatusTypeImpl.
 * Serialization wraps the superclass's namespace declarations, attributes and body in the status
 * start and end tags. The element's own serializeAttributes and serializeURIs stay empty, so
 * callers asking this element for them get nothing outside its own start tag. Parsing runs through
 * the inner Unmarshaller, which matches the status tags itself, spawns the superclass's handler on
 * the same object for everything between them, and then returns control to the parent.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucUserstatusImpl
    extends net.rim.protocol.jabber.impl.MucUserstatusTypeImpl
    implements net.rim.protocol.jabber.MucUserstatus, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersion = JAXBVersion.class;
    /**
     * Shared by all instances and built by the first createRawValidator call that finds it null.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.MucUserstatus.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "status";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // The handler is an inner class, so it fills this object through its enclosing instance
        // rather than through a field.
        return new Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
        // The superclass parts go inside this start tag in the order namespace declarations,
        // attributes, then content; calling the overridden serializeURIs or serializeAttributes
        // here instead of the super versions would write nothing.
        target.startElement("http://jabber.org/protocol/muc#user", "status");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeBody(target);
        target.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.MucUserstatus.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * State 0 waits for the start tag, 1 hands the content to the MucUserstatusType handler, 2 waits for the
     * end tag and 3 gives every later event back to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a subclass or a class in this package resume the machine at a chosen state.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return MucUserstatusImpl.this;
        }

        private UnmarshallingEventHandler content() {
            // The cast makes Unmarshaller resolve to the superclass's handler class instead of
            // this one; each call builds a new handler bound to this same object, so the content
            // is stored on this instance.
            return ((MucUserstatusTypeImpl) MucUserstatusImpl.this).new Unmarshaller(context);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            switch (state) {
                case 0:
                    if (("status" == ___local) && ("http://jabber.org/protocol/muc#user" == ___uri)) {
                        // Names are compared by identity, so a match needs the very String
                        // instances used as these literals.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    // In state 1 every kind of event, including this one, starts the content
                    // handler, with 2 as the state to resume in when it finishes.
                    spawnHandlerFromEnterElement(content(), 2, ___uri, ___local, ___qname, __atts);
                    return;
                case 3:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    // An empty status element has no content events, so its end tag is routed
                    // through the content handler here rather than matched directly.
                    spawnHandlerFromLeaveElement(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 2:
                    // Trace for a status element with one attribute: enterElement moves 0 to 1,
                    // the attribute event spawns the content handler with resume state 2, and once
                    // control is back this end tag pops the attributes and moves to 3.
                    if (("status" == ___local) && ("http://jabber.org/protocol/muc#user" == ___uri)) {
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

        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    spawnHandlerFromEnterAttribute(content(), 2, ___uri, ___local, ___qname);
                    return;
                // After the end tag every event belongs to the enclosing element and goes back to
                // the parent.
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    spawnHandlerFromLeaveAttribute(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value) throws SAXException {
            try {
                switch (state) {
                    case 1:
                        spawnHandlerFromText(content(), 2, value);
                        return;
                    case 3:
                        revertToParentFromText(value);
                        return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
            // Text in states 0 and 2 reaches the base class, and so does text whose runtime
            // exception was handled above, unless that handler throws.
            super.handleText(value);
        }
    }
}
