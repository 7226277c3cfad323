/*
 * Represents the muc#user <decline> element as a wrapper around the content model it inherits from
 * MucUserdeclineTypeImpl. serializeBody writes the <decline> tags itself and lets the superclass
 * fill in what lies between, in the order the serializer needs: URIs before endNamespaceDecls,
 * attributes before endAttributes, then content. The nested handler runs a state machine. State 0
 * waits for the <decline> start tag. State 1 hands attributes and content to a superclass handler
 * bound to the same object. State 2 waits for the </decline> end tag, and state 3 returns every
 * further event to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.MucUserdecline;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class MucUserdeclineImpl extends MucUserdeclineTypeImpl implements MucUserdecline, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public static final java.lang.Class jaxbVersion = JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar schemaGrammar;

    public MucUserdeclineImpl() { super(); }

    private static final Class primaryInterfaceClass() { return net.rim.protocol.jabber.MucUserdecline.class; }

    public java.lang.String ____jaxb_ri____getNamespaceURI() { return "http://jabber.org/protocol/muc#user"; }

    public java.lang.String ____jaxb_ri____getLocalName() { return "decline"; }

    /**
     * The handler starts in state 0, so it must see the <decline> start tag first.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) { return new Unmarshaller(this, context); }

    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("http://jabber.org/protocol/muc#user", "decline");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty because this element's attributes are already written inside serializeBody through the
     * superclass call.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Empty for the same reason: namespace URIs come from super.serializeURIs within
     * serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() { return net.rim.protocol.jabber.MucUserdecline.class; }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized once into the static field and then shared by all instances.
        if (schemaGrammar == null) { schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(""); }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

    /**
     * Drives the unmarshalling of one <decline> element and delegates its attributes and children
     * to the supertype's handler.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        /**
         * The object whose fields get filled; owner() also returns it.
         */
        private final MucUserdeclineImpl declineImpl;

        public Unmarshaller(MucUserdeclineImpl declineImpl, UnmarshallingContext ctx) {
            super(ctx, "----");
            this.declineImpl = declineImpl;
        }

        /**
         * Starts at a given state rather than 0, so a handler can resume part way through the
         * element.
         */
        protected Unmarshaller(MucUserdeclineImpl declineImpl, UnmarshallingContext ctx, int i) {
            this(declineImpl, ctx);
            state = i;
        }

        public Object owner() {
            return declineImpl;
        }

        public void enterElement(String uri, String localName, String qname, Attributes atts)
                throws SAXException {
            switch (state) {
            case 0:
                // Names are compared by reference, so the match holds only for the same String
                // instances as these literals.
                if (("decline" == localName) && ("http://jabber.org/protocol/muc#user" == uri)) {
                    // The pushed attributes stay available to getAttribute and consumeAttribute
                    // below until popAttributes runs at the end tag.
                    context.pushAttributes(atts, false);
                    state = 1;
                    return;
                }
                break;
            case 1:
                {
                    // A pending from attribute is consumed first. Consuming it can change the
                    // current handler, so the start event is re-sent to getCurrentHandler()
                    // instead of being handled here.
                    int e = context.getAttribute("", "from");
                    if (e >= 0) {
                        context.consumeAttribute(e);
                        context.getCurrentHandler().enterElement(uri, localName, qname, atts); // back up
                        return;
                    }
                }
                {
                    // The to attribute gets the same treatment once from is no longer pending.
                    int e = context.getAttribute("", "to");
                    if (e >= 0) {
                        context.consumeAttribute(e);
                        context.getCurrentHandler().enterElement(uri, localName, qname, atts); // back up
                        return;
                    }
                }
                // A reason child and any other child spawn the same handler, so every child
                // element seen in state 1 is delegated.
                if (("reason" == localName) && ("http://jabber.org/protocol/muc#user" == uri)) {
                    // create handler
                    spawnHandlerFromEnterElement(((MucUserdeclineTypeImpl) declineImpl).new Unmarshaller(context), 2, uri, localName, qname, atts);
                    return;
                }
                // create handler
                spawnHandlerFromEnterElement(((MucUserdeclineTypeImpl) declineImpl).new Unmarshaller(context), 2, uri, localName, qname, atts);
                return;
            case 3:
                revertToParentFromEnterElement(uri, localName, qname, atts);
                return;
            }
            super.enterElement(uri, localName, qname, atts);
        }

        public void leaveElement(String uri, String localName, String qname)
                throws SAXException {
            switch (state) {
            // An end tag in state 1, as for an empty <decline/>, also goes through the
            // pending-attribute checks and then to a spawned supertype handler; </decline> itself
            // is recognized only in state 2.
            case 1:
                {
                    int e = context.getAttribute("", "from");
                    if (e >= 0) {
                        context.consumeAttribute(e);
                        context.getCurrentHandler().leaveElement(uri, localName, qname); // back up
                        return;
                    }
                }
                {
                    int e = context.getAttribute("", "to");
                    if (e >= 0) {
                        context.consumeAttribute(e);
                        context.getCurrentHandler().leaveElement(uri, localName, qname); // back up
                        return;
                    }
                }
                // create handler
                spawnHandlerFromLeaveElement(((MucUserdeclineTypeImpl) declineImpl).new Unmarshaller(context), 2, uri, localName, qname);
                return;
            case 3:
                revertToParentFromLeaveElement(uri, localName, qname);
                return;
            case 2:
                // Only the matching </decline> ends the element; popping here balances the
                // pushAttributes call from state 0.
                if (("decline" == localName) && ("http://jabber.org/protocol/muc#user" == uri)) {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;
            }
            super.leaveElement(uri, localName, qname);
        }

        public void enterAttribute(String uri, String localName, String qname)
                throws SAXException {
            switch (state) {
            case 1:
                // from, to and any other attribute all spawn the same supertype handler, so these
                // tests do not change the outcome.
                if (("from" == localName) && ("" == uri)) {
                    // create handler
                    spawnHandlerFromEnterAttribute(((MucUserdeclineTypeImpl) declineImpl).new Unmarshaller(context), 2, uri, localName, qname);
                    return;
                }
                if (("to" == localName) && ("" == uri)) {
                    // create handler
                    spawnHandlerFromEnterAttribute(((MucUserdeclineTypeImpl) declineImpl).new Unmarshaller(context), 2, uri, localName, qname);
                    return;
                }
                // create handler
                spawnHandlerFromEnterAttribute(((MucUserdeclineTypeImpl) declineImpl).new Unmarshaller(context), 2, uri, localName, qname);
                return;
            case 3:
                revertToParentFromEnterAttribute(uri, localName, qname);
                return;
            }
            super.enterAttribute(uri, localName, qname);
        }

        public void leaveAttribute(String uri, String localName, String qname)
                throws SAXException {
            switch (state) {
            case 1:
                {
                    int e = context.getAttribute("", "from");
                    if (e >= 0) {
                        context.consumeAttribute(e);
                        context.getCurrentHandler().leaveAttribute(uri, localName, qname); // back up
                        return;
                    }
                }
                {
                    int e = context.getAttribute("", "to");
                    if (e >= 0) {
                        context.consumeAttribute(e);
                        context.getCurrentHandler().leaveAttribute(uri, localName, qname); // back up
                        return;
                    }
                }
                // create handler
                spawnHandlerFromLeaveAttribute(((MucUserdeclineTypeImpl) declineImpl).new Unmarshaller(context), 2, uri, localName, qname);
                return;
            case 3:
                revertToParentFromLeaveAttribute(uri, localName, qname);
                return;
            }
            super.leaveAttribute(uri, localName, qname);
        }

        public void handleText(String str)
                throws SAXException {
            try {
                switch (state) {
                // Text in state 1 takes the same path as elements: pending from or to attributes
                // are consumed and the text is re-sent; otherwise the supertype handler takes the
                // text.
                case 1:
                    {
                        int e = context.getAttribute("", "from");
                        if (e >= 0) {
                            context.consumeAttribute(e);
                            context.getCurrentHandler().text(str); // back up
                            return;
                        }
                    }
                    {
                        int e = context.getAttribute("", "to");
                        if (e >= 0) {
                            context.consumeAttribute(e);
                            context.getCurrentHandler().text(str); // back up
                            return;
                        }
                    }
                    // create handler
                    spawnHandlerFromText(((MucUserdeclineTypeImpl) declineImpl).new Unmarshaller(context), 2, str);
                    return;
                case 3:
                    revertToParentFromText(str);
                    return;
                }
            } catch (RuntimeException ex) {
                // A RuntimeException raised anywhere in this text handling, including from a
                // spawned or re-sent handler, goes to handleUnexpectedTextException.
                handleUnexpectedTextException(str, ex);
            }
        }
    }

}
