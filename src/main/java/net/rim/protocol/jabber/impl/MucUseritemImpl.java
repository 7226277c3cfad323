/*
 * Binds the item element of the muc#user namespace to an object, reusing the parent type's content
 * model for its attributes and children. Serialization wraps the inherited attributes and body in
 * a start and end tag for that element. Unmarshalling runs the inner state machine: it claims the
 * item start tag, hands every attribute, child element and text inside it to an unmarshaller of
 * the parent type, then closes on the matching end tag and returns control to its parent handler.
 * Validation builds a grammar once and keeps it in a static field shared by all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.MucUseritem;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Adds element identity to the inherited item content: a fixed namespace and local name, an
 * element-level serializer and a handler that consumes the surrounding tag.
 */
public class MucUseritemImpl extends net.rim.protocol.jabber.impl.MucUseritemTypeImpl implements MucUseritem, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Holds a reference to the version marker class; nothing in this class reads it.
     */
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Grammar for validation, filled on the first createRawValidator call and reused by every
     * later call and every instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (MucUseritem.class);
    }

    /**
     * Together with the local name below, gives the qualified name used both when writing the
     * start tag and when matching tags during unmarshalling.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "item";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucUseritemImpl.Unmarshaller(context);
    }

    /**
     * Order matters: namespace declarations must all be written before endNamespaceDecls,
     * attributes before endAttributes, and child content only after that, so the inherited URIs,
     * attributes and body are emitted in exactly those three slots inside the item tag.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("http://jabber.org/protocol/muc#user", "item");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because the inherited attributes are already written inside serializeBody,
     * between the start tag and endAttributes; a caller asking this object for attributes gets
     * none, which keeps them from being emitted a second time on an enclosing element.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Empty for the same reason as serializeAttributes: namespace declarations are written inside
     * serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (MucUseritem.class);
    }

    /**
     * Builds the grammar lazily on first use and wraps the cached grammar in a fresh declaration
     * on each call, so each validator gets its own declaration object over one shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine for one item element: state 0 waits for the start tag, state 1 is inside it
     * and delegates content, state 2 waits for the end tag, and state 3 means the element is
     * finished and every further event goes back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume the machine at a chosen state instead of 0, for example 1 when the
         * start tag was already consumed elsewhere.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Gives the enclosing object, so the parsed values land in this instance.
         */
        public Object owner() {
            return MucUseritemImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // Tag names are compared with ==, so a match requires the very same String instances
            // as these literals, as with interned names; an equal but distinct string falls
            // through to super.
            switch (state) {
                case  0 :
                    if (("item" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        // Pushes the tag's attributes so that the state 1 branches can look them
                        // up and consume them one by one.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // While attributes from the pushed set remain, each is consumed before the
                    // event is handled, then the same event is passed to
                    // context.getCurrentHandler(), which after consuming may be a different
                    // handler than this one; the lookups run in a fixed order of affiliation, jid,
                    // nick, role.
                    attIdx = context.getAttribute("", "affiliation");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    attIdx = context.getAttribute("", "jid");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    attIdx = context.getAttribute("", "nick");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    attIdx = context.getAttribute("", "role");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // The actor, reason and continue branches and the final fallback below all do
                    // the same thing: start a parent-type unmarshaller for the child and come back
                    // in state 2 once it finishes.
                    if (("actor" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        spawnHandlerFromEnterElement((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        spawnHandlerFromEnterElement((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        spawnHandlerFromEnterElement((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    spawnHandlerFromEnterElement((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                // After the item element has closed, a further start tag belongs to the enclosing
                // content, so control reverts to the parent handler with the event.
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String __uri, String __local, String __qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  1 :
                    attIdx = context.getAttribute("", "affiliation");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(__uri, __local, __qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "jid");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(__uri, __local, __qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "nick");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(__uri, __local, __qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "role");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(__uri, __local, __qname);
                        return ;
                    }
                    // When no attributes remain and the tag closes, the parent-type unmarshaller
                    // is still started so it can complete its content, returning here in state 2.
                    spawnHandlerFromLeaveElement((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, __uri, __local, __qname);
                    return ;
                case  2 :
                    // Only the matching item end tag ends the element; popping here balances the
                    // push made in state 0, and state 3 hands later events back to the parent.
                    if (("item" == __local)&&("http://jabber.org/protocol/muc#user" == __uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(__uri, __local, __qname);
                    return ;
            }
            super.leaveElement(__uri, __local, __qname);
        }

        /**
         * Attribute events in state 1 always start a parent-type unmarshaller that returns in
         * state 2, whichever attribute name arrives.
         */
        public void enterAttribute(String __uri, String __local, String __qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    if (("affiliation" == __local)&&("" == __uri)) {
                        spawnHandlerFromEnterAttribute((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, __uri, __local, __qname);
                        return ;
                    }
                    if (("affiliation" == __local)&&("" == __uri)) {
                        spawnHandlerFromEnterAttribute((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, __uri, __local, __qname);
                        return ;
                    }
                    if (("nick" == __local)&&("" == __uri)) {
                        spawnHandlerFromEnterAttribute((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, __uri, __local, __qname);
                        return ;
                    }
                    if (("role" == __local)&&("" == __uri)) {
                        spawnHandlerFromEnterAttribute((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, __uri, __local, __qname);
                        return ;
                    }
                    spawnHandlerFromEnterAttribute((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, __uri, __local, __qname);
                    return ;
                case  3 :
                    revertToParentFromEnterAttribute(__uri, __local, __qname);
                    return ;
            }
            super.enterAttribute(__uri, __local, __qname);
        }

        /**
         * Mirrors leaveElement in state 1: pending attributes are consumed and the event re-sent
         * to the current handler, otherwise a parent-type unmarshaller is started.
         */
        public void leaveAttribute(String __uri, String __local, String __qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  1 :
                    attIdx = context.getAttribute("", "affiliation");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(__uri, __local, __qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "jid");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(__uri, __local, __qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "nick");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(__uri, __local, __qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "role");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(__uri, __local, __qname);
                        return ;
                    }
                    spawnHandlerFromLeaveAttribute((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, __uri, __local, __qname);
                    return ;
                case  3 :
                    revertToParentFromLeaveAttribute(__uri, __local, __qname);
                    return ;
            }
            super.leaveAttribute(__uri, __local, __qname);
        }

        /**
         * Text in state 1 is routed the same way as the other events, first through any pending
         * attribute, then to a spawned parent-type unmarshaller; text in other states is ignored
         * unless the element is finished.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "affiliation");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        attIdx = context.getAttribute("", "nick");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        attIdx = context.getAttribute("", "role");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        spawnHandlerFromText((((MucUseritemTypeImpl) MucUseritemImpl.this).new Unmarshaller(context)), 2, value);
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
