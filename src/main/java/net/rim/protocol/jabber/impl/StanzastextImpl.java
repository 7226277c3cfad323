/*
 * Represents the text element in the urn:ietf:params:xml:ns:xmpp-stanzas namespace by putting the
 * element's name and tags around the content, attributes and namespace URIs inherited from
 * StanzastextTypeImpl. serializeBody wraps the inherited URIs, attributes and body in this
 * element. The overriding serializeAttributes and serializeURIs are empty, so a caller who invokes
 * them directly on this object gets nothing; the inherited versions run only from serializeBody.
 * The nested Unmarshaller matches the start and end tags itself and delegates the content to a
 * StanzastextTypeImpl inner unmarshaller on the same object, which returns control with this
 * handler set to 2.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.Stanzastext;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzastextImpl
    extends StanzastextTypeImpl
    implements Stanzastext, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    public StanzastextImpl() {
        super();
    }
    
    public final static java.lang.Class jaxbVersion = JAXBVersion.class;
    
    private static final java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.Stanzastext.class;
    }
    
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "text";
    }
    
    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }
    
    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "text");
        // The inherited URIs come before endNamespaceDecls and the inherited attributes before
        // endAttributes, then the inherited body follows, so all three land inside this element.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }
    
    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Stanzastext.class;
    }
    
    private static com.sun.msv.grammar.Grammar grammar;
    
    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is loaded once on the first call and reused afterwards.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * Fills a StanzastextImpl from one stanzas-namespace text element. State 0 is before the start tag
     * and 1 is inside it. State 2 is reached after a child StanzastextTypeImpl.Unmarshaller on the
     * same owner has run, and 3 after the end tag. In state 3 all events are passed to the parent.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        /**
         * The object whose content is filled; owner() returns it.
         */
        private final StanzastextImpl stanzaText;

        public Unmarshaller(StanzastextImpl stanzaText, UnmarshallingContext context) {
            super(context, "----");
            this.stanzaText = stanzaText;
        }

        /**
         * Runs the public constructor and then sets the starting state; with 3, for example, every
         * event passes straight to the parent.
         */
        protected Unmarshaller(StanzastextImpl stanzaText, UnmarshallingContext context, int i) {
            this(stanzaText, context);
            state = i;
        }

        public Object owner() {
            return stanzaText;
        }

        public void enterElement(String uri, String local, String qname, Attributes attributes) throws SAXException {
            switch (state) {
            case 0:
                // Both the local name and the namespace must match; any other element in state 0
                // goes to super.enterElement.
                if (("text" == local) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == uri)) {
                    // Pushes the start tag's attributes so that the xml:lang lookups in later
                    // state-1 events can find and consume them.
                    context.pushAttributes(attributes, true);
                    state = 1;
                    return;
                } else {
                    break;
                }

            case 1:
                // A negative index means no unconsumed xml:lang remains, and the event then falls
                // through to the superclass.
                int i = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if (i >= 0) {
                    context.consumeAttribute(i);
                    // The same event is replayed on whichever handler the context reports as
                    // current after the consume, instead of being handled here.
                    context.getCurrentHandler().enterElement(uri, local, qname, attributes);
                    return;
                }
                break;

            case 3:
                revertToParentFromEnterElement(uri, local, qname, attributes);
                return;
            }
            super.enterElement(uri, local, qname, attributes);
        }

        public void leaveElement(String uri, String local, String qname) throws SAXException {
            switch (state) {
            case 2:
                // The end tag is accepted only after the child unmarshaller has returned with
                // state 2; popping undoes the push made at the start tag.
                if (("text" == local) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == uri)) {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;
            case 1:
                // This is the same xml:lang check as in enterElement, so an end tag seen while the
                // attribute is still unconsumed is replayed on the current handler.
                int i = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if (i >= 0) {
                    context.consumeAttribute(i);
                    context.getCurrentHandler().leaveElement(uri, local, qname);
                    return;
                }
                break;
            case 3:
                revertToParentFromLeaveElement(uri, local, qname);
                return;
            }
            super.leaveElement(uri, local, qname);
        }

        public void enterAttribute(String uri, String local, String qname) throws SAXException {
            switch (state) {
            case 1:
                // xml:lang is the only attribute this handler acts on; it spawns the type's
                // unmarshaller, and 2 is the state this handler takes when that child returns.
                if (("lang" == local) && ("http://www.w3.org/XML/1998/namespace" == uri)) {
                    spawnHandlerFromEnterAttribute(((StanzastextTypeImpl) stanzaText).new Unmarshaller(context), 2, uri, local, qname);
                    return;
                } else {
                    break;
                }

            case 3:
                revertToParentFromEnterAttribute(uri, local, qname);
                return;
            }
            super.enterAttribute(uri, local, qname);
        }

        public void leaveAttribute(String uri, String local, String qname) throws SAXException {
            switch (state) {
            case 1:
                int i = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if (i >= 0) {
                    context.consumeAttribute(i);
                    context.getCurrentHandler().leaveAttribute(uri, local, qname);
                    return;
                }
                break;
            case 3:
                revertToParentFromLeaveAttribute(uri, local, qname);
                return;
            }
            super.leaveAttribute(uri, local, qname);
        }

        public void handleText(String text) throws SAXException {
            try {
                // Text that arrives in state 0 or 2 is dropped by the default branch.
                switch (state) {
                case 3:
                    revertToParentFromText(text);
                    return;
                default:
                    return;
                case 1:
                    // If an xml:lang is still unconsumed, it is consumed first and the text is
                    // replayed on the current handler; the child is spawned directly from the text
                    // below only when none remains.
                    int i = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (i >= 0) {
                        context.consumeAttribute(i);
                        context.getCurrentHandler().text(text);
                        return;
                    }
                    // the text content is read by a child unmarshaller for the type
                    spawnHandlerFromText(((StanzastextTypeImpl) stanzaText).new Unmarshaller(context), 2, text);
                    return;
                }
            } catch (RuntimeException ex) {
                // Runtime failures while routing text are reported through
                // handleUnexpectedTextException instead of being thrown.
                handleUnexpectedTextException(text, ex);
            }
        }
    }

}
