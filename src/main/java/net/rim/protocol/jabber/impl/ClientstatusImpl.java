/*
 * Wraps the content model inherited from ClientstatusTypeImpl in a jabber:client status element.
 * Serialization opens the tag, lets the superclass write its namespace URIs, attributes and body
 * into it, and then closes the tag. This class's own serializeAttributes and serializeURIs are
 * empty, so only the superclass versions, called explicitly, contribute. Parsing uses the inner
 * Unmarshaller, which checks the start and end tags itself. Everything between the tags goes to a
 * fresh ClientstatusTypeImpl handler bound to the same object, so the parsed content lands in
 * inherited state.
 */
package net.rim.protocol.jabber.impl;

import org.xml.sax.SAXException;

import org.xml.sax.Attributes;

import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;

import net.rim.utility.jaxbruntime.UnmarshallingContext;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;

public class ClientstatusImpl
    extends net.rim.protocol.jabber.impl.ClientstatusTypeImpl
    implements net.rim.protocol.jabber.Clientstatus, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * createRawValidator builds this on its first call, and every instance shares it.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class getInterfaceClass() {
        return net.rim.protocol.jabber.Clientstatus.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "status";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // The inner class captures this object, so both this handler and the content handlers it
        // spawns fill this instance.
        return new Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("jabber:client", "status");
        // These calls go to super because this class's own versions are empty. The order of URIs,
        // end of namespaces, attributes, end of attributes, then body follows what the serializer
        // requires.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Writes nothing. The inherited attributes are written only from serializeBody, through super.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Clientstatus.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Built once on the first call; each call still returns a new validator.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * State 0 waits for the start tag, 1 hands the content to the ClientstatusType handler, 2 waits for the
     * end tag and 3 gives every later event back to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Starts at the given state; a handler started at 2, for example, accepts only the end
         * tag.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return ClientstatusImpl.this;
        }

        private UnmarshallingEventHandler content() {
            // The cast selects the superclass's inner Unmarshaller, which this class's own
            // Unmarshaller would otherwise hide. A new one is created on each call.
            return ((ClientstatusTypeImpl) ClientstatusImpl.this).new Unmarshaller(context);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            switch (state) {
                case 0:
                    // Names are compared by reference here too, so the context must pass the same
                    // String instances as these literals.
                    if (("status" == ___local) && ("jabber:client" == ___uri)) {
                        // This push is popped again in state 2 when the matching end tag arrives.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    // Whatever event comes first after the start tag is replayed into a new
                    // content handler. The value 2 is recorded as the state to resume in when that
                    // handler gives control back.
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
                    // An empty status reaches this point with its own end tag. The tag still
                    // passes through the content handler first, so that handler can finish before
                    // state 2 checks the tag.
                    spawnHandlerFromLeaveElement(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 2:
                    if (("status" == ___local) && ("jabber:client" == ___uri)) {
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
                        // Text is delegated to the content handler like every other content event.
                        spawnHandlerFromText(content(), 2, value);
                        return;
                    case 3:
                        revertToParentFromText(value);
                        return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
            // Unlike in ClientshowImpl, text in states 0 and 2 falls through to the base class
            // here.
            super.handleText(value);
        }
    }
}
