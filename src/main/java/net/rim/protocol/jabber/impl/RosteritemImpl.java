/*
 * Represents a roster item element in the jabber:iq:roster namespace whose attributes and content
 * come from RosteritemTypeImpl. Writing wraps the superclass output in an item start tag and end
 * tag. Reading uses the nested handler, which accepts the item start tag and hands the ask and jid
 * attributes to the superclass's own handler, working on the same object. It then closes the item
 * and returns control to its parent. Its states are 0 before the start tag, 1 inside it before an
 * attribute is passed on, 2 after that hand-off, and 3 after the end tag.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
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

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class RosteritemImpl
    extends RosteritemTypeImpl
    implements net.rim.protocol.jabber.Rosteritem, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class version = (JAXBVersion.class);
    /**
     * Grammar shared by every instance, built lazily in createRawValidator.
     */
    private static Grammar schemaFragment;

    private static final java.lang.Class rosteritemClass() {
        return net.rim.protocol.jabber.Rosteritem.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:roster";
    }

    public String ____jaxb_ri____getLocalName() {
        return "item";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The order matters to the serializer. Namespace declarations from the superclass must come
     * before endNamespaceDecls, attributes before endAttributes, and content after both, all
     * inside this element's start and end tags.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:iq:roster", "item");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty because serializeBody already writes the inherited attributes and namespaces inside
     * the item tag, through the superclass methods.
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
        return net.rim.protocol.jabber.Rosteritem.class;
    }

    /**
     * The static grammar is built only on the first call; each call wraps it in a new declaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (RosteritemImpl.schemaFragment == null) {
            RosteritemImpl.schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(RosteritemImpl.schemaFragment);
    }

    /**
     * Handler for one item element. It decides only where the element begins and ends and which
     * attribute events go to the superclass handler, leaving the attribute values themselves to
     * that handler.
     */
    public
    static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(RosteritemImpl polyString, UnmarshallingContext context) {
            super(context, "----");
            this.polyString = polyString;
        }

        /**
         * Lets a caller resume the handler at a chosen state rather than 0.
         */
        protected Unmarshaller(RosteritemImpl polyString, UnmarshallingContext context, int startState) {
            this(polyString, context);
            state = startState;
        }

        public Object owner() {
            return polyString;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attributes)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  1 :
                    // Inside the item, an ask attribute that is still unconsumed is consumed, and
                    // the start event is re-sent to whichever handler the context now lists as
                    // current, so that handler sees it rather than this one. The ask attribute is
                    // tried before jid, and only one attribute is consumed per event.
                    attIdx = context.getAttribute("", "ask");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attributes);
                        return ;
                    }
                    attIdx = context.getAttribute("", "jid");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attributes);
                        return ;
                    }
                    // With neither attribute left, the event falls through to the base handler.
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attributes);
                    return;
                case  0 :
                    if (("item" == ___local)&&("jabber:iq:roster" == ___uri)) {
                        // The item's attributes become available to getAttribute for the later
                        // state 1 checks; popAttributes in state 2 removes them.
                        context.pushAttributes(attributes, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  2 :
                    break;
                default:
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, attributes);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  1 :
                    // Same attribute draining as in enterElement, so an end tag reached while ask
                    // or jid is still pending is routed to the current handler.
                    attIdx = context.getAttribute("", "ask");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "jid");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case  2 :
                    // Only the item end tag closes the element here; after that, state 3 sends any
                    // further event back to the parent.
                    if (("item" == ___local)&&("jabber:iq:roster" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case  1 :
                    // the ask and jid attributes are read by the roster item type unmarshaller
                    if (("ask" == ___local)&&("" == ___uri)) {
                        // The superclass's inner handler is created on the same object, so the
                        // values it reads land in polyString. It is passed 2 as the state for the
                        // return, the state whose leaveElement case closes the item.
                        spawnHandlerFromEnterAttribute(((RosteritemTypeImpl) polyString).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("jid" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute(((RosteritemTypeImpl) polyString).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  0 :
                case  2 :
                    break;
                default:
                    break;
            }
            // Attributes other than ask and jid, and any attribute in states 0 and 2, go to the
            // base handler.
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case  1 :
                    // As in the other event methods, a pending ask or jid attribute is consumed
                    // and the event is forwarded to the current handler.
                    attIdx = context.getAttribute("", "ask");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "jid");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  0 :
                case  2 :
                    break;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * In state 1, text follows the same routing but calls text on the current handler;
         * otherwise it is dropped. Runtime failures go to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "ask");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return;
                    case  0 :
                    case  2 :
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * The item being filled; owner() returns it, and it is the object the spawned superclass
         * handler is created on.
         */
        private final RosteritemImpl polyString;

    }

}
