/*
 * Holds one admin item of the muc#admin protocol namespace and converts it to and from XML. The
 * item has affiliation, jid, nick and role as attribute values, plus an optional actor child and
 * an optional reason text. Writing goes through serializeURIs, serializeAttributes and
 * serializeBody on an XMLSerializer. Reading is done by the inner Unmarshaller, a state machine
 * driven by SAX-style events from an UnmarshallingContext. It writes straight into the outer
 * object's fields and hands control back to the parent handler once it reaches its final state.
 * createRawValidator builds a validator from a grammar cached in a static field shared by all
 * instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.MucAdminactorType;
import net.rim.protocol.jabber.MucAdminitemType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Each of the six fields stays null until it is set or read in, and every serializer method skips
 * null fields, so an unset value is left out of the XML rather than written empty.
 */
public class MucAdminitemTypeImpl implements MucAdminitemType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Attribute values: _Jid and _Nick are kept exactly as read, while _Affiliation and _Role are
     * whitespace-collapsed during unmarshalling.
     */
    protected String _Jid;
    protected String _Affiliation;
    protected String _Nick;
    protected String _Role;
    /**
     * _Reason holds the text of the reason child element; _Actor holds the actor child, which may
     * or may not implement Element, and the serializer branches on that.
     */
    protected String _Reason;
    protected MucAdminactorType _Actor;

    public String getJid() {
        return _Jid;
    }

    public void setJid(String value) {
        this._Jid = value;
    }

    public String getAffiliation() {
        return _Affiliation;
    }

    public void setAffiliation(String value) {
        this._Affiliation = value;
    }

    public String getNick() {
        return _Nick;
    }

    public void setNick(String value) {
        this._Nick = value;
    }

    public String getRole() {
        return _Role;
    }

    public void setRole(String value) {
        this._Role = value;
    }

    public String getReason() {
        return _Reason;
    }

    public void setReason(String value) {
        this._Reason = value;
    }

    public MucAdminactorType getActor() {
        return _Actor;
    }

    /**
     * The given object becomes the actor as is, with no copy or check; the serializer later casts
     * it to JAXBObject, so a value that does not implement that interface fails at serialization
     * time.
     */
    public void setActor(MucAdminactorType value) {
        this._Actor = value;
    }

    /**
     * Each call returns a fresh handler bound to this instance, so every event it receives writes
     * into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucAdminitemTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes child content in a fixed order, actor first and then reason, each only when non-null.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        if (null!= this._Actor) {
            // An Element actor is serialized whole through childAsBody; otherwise this method
            // opens an actor wrapper in the muc#admin namespace and lets the child supply URIs,
            // attributes and body in that order, closing namespace declarations before attributes
            // and attributes before the body.
            if (_Actor instanceof Element) {
                context.childAsBody(((JAXBObject) this._Actor), "Actor");
            } else {
                context.startElement("http://jabber.org/protocol/muc#admin", "actor");
                context.childAsURIs(((JAXBObject) this._Actor), "Actor");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) this._Actor), "Actor");
                context.endAttributes();
                context.childAsBody(((JAXBObject) this._Actor), "Actor");
                context.endElement();
            }
        }
        if (null!= this._Reason) {
            context.startElement("http://jabber.org/protocol/muc#admin", "reason");
            context.endNamespaceDecls();
            context.endAttributes();
            // A conversion failure goes to Util.handlePrintConversionException instead of
            // propagating, and endElement then runs only if that handler returns normally.
            try {
                context.text(this._Reason, "Reason");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Emits the four unqualified attributes in the order affiliation, jid, nick, role, skipping
     * nulls; for example, with only role set to "moderator" the item gets a single role attribute.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (null!= this._Affiliation) {
            context.startAttribute("", "affiliation");
            try {
                context.text(this._Affiliation, "Affiliation");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (null!= this._Jid) {
            context.startAttribute("", "jid");
            try {
                context.text(this._Jid, "Jid");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (null!= this._Nick) {
            context.startAttribute("", "nick");
            try {
                context.text(this._Nick, "Nick");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (null!= this._Role) {
            context.startAttribute("", "role");
            try {
                context.text(this._Role, "Role");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Only an Element actor is handled here; a non-Element actor has its attributes written
        // inside the wrapper element that serializeBody opens for it.
        if (null!= this._Actor) {
            if (_Actor instanceof Element) {
                context.childAsAttributes(((JAXBObject) this._Actor), "Actor");
            }
        }
    }

    /**
     * Only an Element actor contributes URIs here; a non-Element actor's URIs are requested inside
     * its wrapper in serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        if (null!= this._Actor) {
            if (_Actor instanceof Element) {
                context.childAsURIs(((JAXBObject) this._Actor), "Actor");
            }
        }
    }

    /**
     * Lets the runtime map this implementation back to the MucAdminitemType interface it
     * implements.
     */
    public Class getPrimaryInterface() {
        return MucAdminitemType.class;
    }

    /**
     * The grammar is deserialized once, on the first call, and kept in the static schemaFragment;
     * each call still returns a new REDocumentDeclaration over that shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * States follow document order. States 0, 3, 6 and 9 look for the affiliation, jid, nick and
     * role attributes. Pairs 1/2, 4/5, 7/8 and 10/11 are inside those attributes when they arrive
     * as separate events. States 12 to 14 handle the actor child and 15 to 17 the reason child.
     * State 18 means the item is complete and events go back to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------------");
        }

        /**
         * Lets a caller resume at a given state; the public constructor runs first, and its state
         * is then overwritten.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing item, which is the object this handler fills.
         */
        public Object owner() {
            return MucAdminitemTypeImpl.this;
        }

        /**
         * Names are compared with ==, so the runtime must pass the same string instances used
         * here. Attributes pushed with the current element are taken from context in the order
         * affiliation, jid, nick, role before any child element is matched.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // The loop lets a state that has nothing to do for this event advance and retry the
            // same event. For example, with only a nick attribute and an incoming reason element,
            // the state goes 0 to 3 to 6, nick is eaten, then 9 to 12, no actor so 15, and reason
            // is accepted as state 16.
            while (true) {
                switch (state) {
                    case  12 :
                        // A matching actor element spawns a MucAdminactorImpl child handler that
                        // receives this element; when that child finishes, this handler resumes at
                        // state 15, ready for reason.
                        if (("actor" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri)) {
                            MucAdminitemTypeImpl.this._Actor = ((MucAdminactorImpl) spawnChildFromEnterElement(MucAdminactorImpl.class, 15, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("actor" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return ;
                        }
                        // The actor is optional, so a non-matching element moves on to the reason
                        // check.
                        state = 15;
                        continue;
                    // State 13 waits for the actor's jid attribute; after consumeAttribute the
                    // event is re-sent to context.getCurrentHandler() rather than handled here,
                    // since the current handler may no longer be this one.
                    case  13 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx>= 0) {
                            eatJid(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    // The item is complete, so this element belongs to the parent, and both
                    // control and the event are returned to it.
                    case  18 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  9 :
                        attIdx = context.getAttribute("", "role");
                        if (attIdx >= 0) {
                            eatRole(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  0 :
                        attIdx = context.getAttribute("", "affiliation");
                        if (attIdx>= 0) {
                            eatAffiliation(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  6 :
                        attIdx = context.getAttribute("", "nick");
                        if (attIdx >= 0) {
                            eatNick(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  15 :
                        // Pushing the reason element's attributes here is balanced by
                        // popAttributes in leaveElement state 17; state 16 then waits for its
                        // text.
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 16;
                            return ;
                        }
                        // With no reason element either, the item is complete and state 18 passes
                        // the event on.
                        state = 18;
                        continue;
                }
                break;
            }
            // Reached for any event the current state does not accept; the base class decides what
            // happens to it.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Role is whitespace-collapsed: tabs and line breaks become spaces, runs of spaces shrink
         * to one and the ends are trimmed, so " visitor\n" is stored as "visitor". Conversion
         * errors go to handleParseConversionException.
         */
        private void eatRole(String value)
            throws SAXException
        {
            try {
                MucAdminitemTypeImpl.this._Role = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Uses the same collapsing as role, so "  owner " is stored as "owner".
         */
        private void eatAffiliation(String value)
            throws SAXException
        {
            try {
                MucAdminitemTypeImpl.this._Affiliation = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Nick is stored exactly as received, with no whitespace processing, so leading or
         * trailing spaces in a nickname survive.
         */
        private void eatNick(String value)
            throws SAXException
        {
            try {
                MucAdminitemTypeImpl.this._Nick = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Jid is stored exactly as received, with no whitespace processing.
         */
        private void eatJid(String value)
            throws SAXException
        {
            try {
                MucAdminitemTypeImpl.this._Jid = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The end tag can arrive while still in an attribute state, so states 0 to 9 first drain
         * any pushed attributes, and states 12 and 15 step past the optional children before state
         * 18 hands the end tag to the parent. For an empty item with only role="none", the path is
         * 0, 3, 6, 9 (role eaten), 12, 15, 18.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  15 :
                        state = 18;
                        continue;
                    case  9 :
                        attIdx = context.getAttribute("", "role");
                        if (attIdx >= 0) {
                            eatRole(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  6 :
                        attIdx = context.getAttribute("", "nick");
                        if (attIdx >= 0) {
                            eatNick(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  12 :
                        state = 15;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            eatJid(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  13 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "affiliation");
                        if (attIdx>= 0) {
                            eatAffiliation(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // State 17 expects the end of the reason element; popping here matches the
                    // push made when reason started, and the item is then done.
                    case  17 :
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri)) {
                            context.popAttributes();
                            state = 18;
                            return ;
                        }
                        break;
                    case  18 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // State 14 is where the actor child spawned from state 13 returns control; the
                    // actor end tag pops the attributes pushed with it and moves on to reason.
                    case  14 :
                        if (("actor" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles attributes delivered as separate events rather than pushed with the element.
         * Each attribute is optional, so a state whose name does not match steps forward. A match
         * moves to the in-attribute state (1, 4, 7 or 10), where handleText stores the value.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  18 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  13 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            // A jid attribute inside the actor spawns a MucAdminactorTypeImpl
                            // child, which resumes this handler at state 14 when it finishes.
                            MucAdminitemTypeImpl.this._Actor = ((MucAdminactorTypeImpl) spawnChildFromEnterAttribute(MucAdminactorTypeImpl.class, 14, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    case  9 :
                        if (("role" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    case  12 :
                        state = 15;
                        continue;
                    case  15 :
                        state = 18;
                        continue;
                    case  6 :
                        if (("nick" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  3 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  0 :
                        if (("affiliation" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 2, 5, 8 and 11 close an attribute whose text has already been stored and advance
         * to the next attribute slot. The other states drain pushed attributes or skip optional
         * parts, as in leaveElement.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  9 :
                        attIdx = context.getAttribute("", "role");
                        if (attIdx >= 0) {
                            eatRole(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  6 :
                        attIdx = context.getAttribute("", "nick");
                        if (attIdx >= 0) {
                            eatNick(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  15 :
                        state = 18;
                        continue;
                    case  11 :
                        if (("role" == ___local)&&("" == ___uri)) {
                            state = 12;
                            return ;
                        }
                        break;
                    case  12 :
                        state = 15;
                        continue;
                    case  8 :
                        if (("nick" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  5 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  18 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        if (("affiliation" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            eatJid(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  13 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "affiliation");
                        if (attIdx >= 0) {
                            eatAffiliation(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in states 1, 4, 7, 10 and 16 is the value of affiliation, jid, nick, role or
         * reason; it is stored and the state moves to the matching closing state. Runtime
         * exceptions are passed to handleUnexpectedTextException together with the offending text.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    int attIdx;
                    switch (state) {
                        case  18 :
                            revertToParentFromText(value);
                            return ;
                        case  9 :
                            attIdx = context.getAttribute("", "role");
                            if (attIdx >= 0) {
                                eatRole(context.eatAttribute(attIdx));
                                state = 12;
                                continue;
                            }
                            state = 12;
                            continue;
                        case  12 :
                            state = 15;
                            continue;
                        case  6 :
                            attIdx = context.getAttribute("", "nick");
                            if (attIdx >= 0) {
                                eatNick(context.eatAttribute(attIdx));
                                state = 9;
                                continue;
                            }
                            state = 9;
                            continue;
                        case  4 :
                            eatJid(value);
                            state = 5;
                            return ;
                        case  7 :
                            eatNick(value);
                            state = 8;
                            return ;
                        case  1 :
                            eatAffiliation(value);
                            state = 2;
                            return ;
                        case  16 :
                            eatReason(value);
                            state = 17;
                            return ;
                        case  15 :
                            state = 18;
                            continue;
                        case  10 :
                            eatRole(value);
                            state = 11;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "jid");
                            if (attIdx >= 0) {
                                eatJid(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case  0 :
                            attIdx = context.getAttribute("", "affiliation");
                            if (attIdx >= 0) {
                                eatAffiliation(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        // As in the other events, a jid found while inside the actor is consumed
                        // and the text is forwarded to whichever handler is now current.
                        case  13 :
                            attIdx = context.getAttribute("", "jid");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                        // Any other state, such as the closing states 2, 5, 8, 11, 14 or 17,
                        // ignores the text.
                        default :
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Reason text is kept verbatim, whitespace included, unlike role and affiliation.
         */
        private void eatReason(String value)
            throws SAXException
        {
            try {
                MucAdminitemTypeImpl.this._Reason = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    /**
     * Ties this class to the JAXBVersion class in the same package.
     */
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Static, so the grammar built by createRawValidator is shared by every instance; it stays
     * null until the first call.
     */
    private static Grammar schemaFragment;

    /**
     * Returns the same interface as getPrimaryInterface, but in static form.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return MucAdminitemType.class;
    }

}
