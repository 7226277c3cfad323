/*
 * Binds the jabber:client iq element on top of the content model inherited from ClientiqTypeImpl.
 * serializeBody writes the iq start and end tags around the superclass's namespaces, attributes
 * and content. createUnmarshaller returns an inner handler bound to this instance. That handler
 * matches the iq start tag, passes the first event of any kind inside it to a fresh
 * ClientiqTypeImpl content handler, waits for the iq end tag, and then returns all later events to
 * its parent.
 */
package net.rim.protocol.jabber.impl;

import org.xml.sax.SAXException;

import org.xml.sax.Attributes;

import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;

import net.rim.utility.jaxbruntime.UnmarshallingContext;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;

public class ClientiqImpl extends net.rim.protocol.jabber.impl.ClientiqTypeImpl implements net
    .rim
    .protocol
    .jabber
    .Clientiq, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility
    .jaxbruntime
    .UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility
    .jaxbruntime
    .ValidatableObject {

    public static final java.lang.Class jaxbVersion = net
        .rim
        .protocol
        .jabber
        .impl
        .JAXBVersion
        .class;
    private static final java.lang.Class clientiqInterface() {
        return net.rim.protocol.jabber.Clientiq.class;
    }

    /**
     * Together with ____jaxb_ri____getLocalName, this gives the qualified element name that
     * serializeBody writes and the handler matches.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "iq";
    }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // The handler is an inner class, so it reaches this object through ClientiqImpl.this
        // instead of a stored field.
        return new Unmarshaller(context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        // The events follow the order the serializer expects: start tag, namespace declarations,
        // attributes, content, end tag; each super call fills one section for the inherited type.
        context.startElement("jabber:client", "iq");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody writes the type's attributes and namespaces inside the iq
     * start tag itself, not onto an enclosing element.
     */
    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Clientiq.class;
    }

    /**
     * Shared by all instances of this class, built on the first createRawValidator call and reused
     * after that.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar =
                com
                .sun
                .xml
                .bind
                .validator
                .SchemaDeserializer
                .deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * State 0 waits for the start tag, 1 hands the content to the ClientiqType handler, 2 waits for the
     * end tag and 3 gives every later event back to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller start the handler at a chosen state instead of the default one.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return ClientiqImpl.this;
        }

        /**
         * The cast is needed because the plain name Unmarshaller here refers to this class's own
         * handler. Qualifying with the superclass type creates the ClientiqTypeImpl inner handler,
         * bound to the same object, and a new one is made for every spawn.
         */
        private UnmarshallingEventHandler content() {
            return ((ClientiqTypeImpl) ClientiqImpl.this).new Unmarshaller(context);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            switch (state) {
                case 0:
                    if (("iq" == ___local) && ("jabber:client" == ___uri)) {
                        // The attribute frame pushed here is popped when the iq end tag is matched
                        // in state 2.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    // In state 1, an event of any kind starts the content handler; when that
                    // handler finishes, this one resumes in state 2.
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
                    // An iq with no children reaches this point on its end tag. The content
                    // handler is still spawned with the event, and this handler resumes in state
                    // 2, the state that matches the iq end tag.
                    spawnHandlerFromLeaveElement(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 2:
                    if (("iq" == ___local) && ("jabber:client" == ___uri)) {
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
            // A RuntimeException from spawning or reverting is passed to
            // handleUnexpectedTextException; text in states other than 1 and 3 reaches
            // super.handleText.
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
            super.handleText(value);
        }
    }
}
