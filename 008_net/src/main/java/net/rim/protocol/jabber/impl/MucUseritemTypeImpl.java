/*
 * Holds one item record (an affiliation, a jid, a nick, a role, an optional actor child, and
 * reason and continue text) and converts it to and from XML. serializeURIs, serializeAttributes
 * and serializeBody write the fields for an XMLSerializer, which invokes them in its own phases.
 * The inner Unmarshaller is a numbered state machine driven by enter/leave/text callbacks: it
 * takes the four attributes in a fixed order, then the actor, reason and continue elements, then
 * hands control back to the parent handler. Both directions share the protected fields of the
 * enclosing instance.
 */
package net.rim.protocol.jabber.impl;

/**
 * Plain mutable holder with no validation in its setters; any field may be null, and a null field
 * is skipped entirely on output rather than written empty.
 */
public class MucUseritemTypeImpl implements net.rim.protocol.jabber.MucUseritemType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * The four attribute fields and the two text fields are kept as raw strings; only role and
     * affiliation are whitespace-collapsed, and only when read from XML.
     */
    protected java.lang.String _Continue;
    protected java.lang.String _Jid;
    protected java.lang.String _Affiliation;
    protected java.lang.String _Nick;
    protected java.lang.String _Role;
    protected java.lang.String _Reason;
    /**
     * Optional nested child; its concrete runtime type decides whether serializeBody writes a
     * wrapping element for it or lets it write its own.
     */
    protected net.rim.protocol.jabber.MucUseractorType _Actor;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Parsed schema grammar shared by every instance; it stays null until the first
     * createRawValidator call builds it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Private static twin of getPrimaryInterface; nothing in this class calls it.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS()
    {

        return (net.rim.protocol.jabber.MucUseritemType.class);

    }

    public java.lang.String getContinue()
    {

        return this._Continue;

    }

    public void setContinue(java.lang.String value)
    {

        this._Continue = value;

    }

    public java.lang.String getJid()
    {

        return this._Jid;

    }

    public void setJid(java.lang.String value)
    {

        this._Jid = value;

    }

    public java.lang.String getAffiliation()
    {

        return this._Affiliation;

    }

    public void setAffiliation(java.lang.String value)
    {

        this._Affiliation = value;

    }

    public java.lang.String getNick()
    {

        return this._Nick;

    }

    public void setNick(java.lang.String value)
    {

        this._Nick = value;

    }

    public java.lang.String getRole()
    {

        return this._Role;

    }

    public void setRole(java.lang.String value)
    {

        this._Role = value;

    }

    public java.lang.String getReason()
    {

        return this._Reason;

    }

    public void setReason(java.lang.String value)
    {

        this._Reason = value;

    }

    public net.rim.protocol.jabber.MucUseractorType getActor()
    {

        return this._Actor;

    }

    public void setActor(net.rim.protocol.jabber.MucUseractorType value)
    {

        this._Actor = value;

    }

    /**
     * Each call returns a fresh handler bound to this instance, so unmarshalled values land in
     * this object's fields.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
    {

        return new net.rim.protocol.jabber.impl.MucUseritemTypeImpl.Unmarshaller(context);

    }

    /**
     * Writes child content in the order actor, reason, continue; the Unmarshaller expects that
     * same order when reading, so reordering these blocks would produce XML this class cannot read
     * back.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

        if (this._Actor != null) {
            // An actor that is itself a javax.xml.bind.Element emits its own start and end tags,
            // so only its body is requested here; its URIs and attributes are emitted through
            // serializeURIs and serializeAttributes below.
            if (this._Actor instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) this._Actor), "Actor");
            } else {
                // For a non-Element actor this object supplies the wrapping actor element and asks
                // the child for each phase in turn: namespace URIs, then attributes, then body.
                // The serializer needs endNamespaceDecls before attributes and endAttributes
                // before content, so these calls must keep this order.
                context.startElement("http://jabber.org/protocol/muc#user", "actor");
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) this._Actor), "Actor");
                context.endNamespaceDecls();
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) this._Actor), "Actor");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) this._Actor), "Actor");
                context.endElement();
            }
        }
        // Reason and continue are simple text elements with no attributes of their own, so both
        // declaration phases are closed immediately before the text is written.
        if (this._Reason != null) {
            context.startElement("http://jabber.org/protocol/muc#user", "reason");
            context.endNamespaceDecls();
            context.endAttributes();
            // A failure while printing the text is passed to the runtime's print-conversion
            // handler together with this object, rather than escaping directly from this method.
            try {
                context.text(this._Reason, "Reason");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (this._Continue != null) {
            context.startElement("http://jabber.org/protocol/muc#user", "continue");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(this._Continue, "Continue");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }

    }

    /**
     * Emits the four attributes, each only when non-null, in the same order the Unmarshaller
     * consumes them.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

        if (this._Affiliation != null) {
            context.startAttribute("", "affiliation");
            try {
                context.text(this._Affiliation, "Affiliation");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // The jid attribute is written under the same local name that the Unmarshaller's states 3
        // and 4 look for, keeping reading and writing symmetric.
        if (this._Jid != null) {
            context.startAttribute("", "");
            try {
                context.text(this._Jid, "");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (this._Nick != null) {
            context.startAttribute("", "nick");
            try {
                context.text(this._Nick, "Nick");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (this._Role != null) {
            context.startAttribute("", "role");
            try {
                context.text(this._Role, "Role");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Only an Element-typed actor contributes attributes at this level; a non-Element actor's
        // attributes were already placed on its wrapper inside serializeBody.
        if ((this._Actor != null)&&(this._Actor instanceof javax.xml.bind.Element)) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) this._Actor), "Actor");
        }

    }

    /**
     * Mirrors the attribute rule above: URIs are forwarded only for an Element-typed actor, since
     * the wrapper path in serializeBody declares them itself.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

        if ((this._Actor != null)&&(this._Actor instanceof javax.xml.bind.Element)) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) this._Actor), "Actor");
        }

    }

    /**
     * Lets the runtime map this implementation to the interface it implements.
     */
    public java.lang.Class getPrimaryInterface()
    {

        return (net.rim.protocol.jabber.MucUseritemType.class);

    }

    /**
     * Builds a validator over the cached grammar; the grammar is deserialized once and then
     * reused, while a new declaration object is created on every call.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
    {

        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);

    }

    /**
     * Inner (non-static) handler, so it writes straight into the enclosing item's fields. States 0
     * to 11 cover the four attributes in steps of three (look up, read text, close), 12 to 19
     * cover the child elements, and 20 and 21 cover the alternative actor path.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----------------------");
        }

        /**
         * Lets a caller resume parsing mid-sequence; the base constructor runs first, then state
         * is overwritten.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The runtime uses this to learn which object the handler is filling.
         */
        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.MucUseritemTypeImpl.this;
        }

        /**
         * Each arm either consumes the event and returns, or advances state and loops again. For
         * example, an item with only a role and a reason element starts in 0, skips 3 and 6
         * because no matching attribute is found, reads role in 9, passes 12 into 13, and there
         * matches reason.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int ___idx;
            // The labeled loop lets a state that cannot use the event skip to the next optional
            // part and retry the same event, so absent optional items cost no extra callbacks.
            outer:
            while (true) {
                switch(state) {
                    // Attributes are pulled from the context's pushed attribute set instead of
                    // waiting for attribute events; eating one removes it so it is not processed
                    // twice.
                    case  0 :
                        ___idx = context.getAttribute("", "affiliation");
                        if (___idx >= 0) {
                            eatAffiliation(context.eatAttribute(___idx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  3 :
                        ___idx = context.getAttribute("", "");
                        if (___idx >= 0) {
                            eatJid(context.eatAttribute(___idx));
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  6 :
                        ___idx = context.getAttribute("", "nick");
                        if (___idx >= 0) {
                            eatNick(context.eatAttribute(___idx));
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  9 :
                        ___idx = context.getAttribute("", "role");
                        if (___idx >= 0) {
                            eatRole(context.eatAttribute(___idx));
                            state = 12;
                            continue outer;
                        }
                        state = 12;
                        continue outer;
                    // Reached after an actor start tag was pushed at state 12; the pending
                    // attribute is consumed and the event forwarded to whichever handler is now
                    // current.
                    case  20 :
                        ___idx = context.getAttribute("", "");
                        if (___idx >= 0) {
                            context.consumeAttribute(___idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    // The string checks use ==, so they match only when the context supplies the
                    // same String instances as these literals. The first branch spawns the actor
                    // child, whose handler returns control in state 13.
                    case  12 :
                        if (("actor" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            _Actor = ((net.rim.protocol.jabber.impl.MucUseractorImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucUseractorImpl.class), 13, ___uri, ___local, ___qname, __atts));
                            return ;
                        } else {
                            if (("actor" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 20;
                                return ;
                            } else {
                                state = 13;
                                continue outer;
                            }
                        }
                    // Reason is optional; any other element makes the machine move on to look for
                    // continue.
                    case  13 :
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 14;
                            return ;
                        } else {
                            state = 16;
                            continue outer;
                        }
                    // Attributes of the reason or continue element are pushed so the matching
                    // leaveElement can pop them, keeping the context's attribute stack balanced.
                    case  16 :
                        if (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 17;
                            return ;
                        } else {
                            state = 19;
                            continue outer;
                        }
                    // All optional parts are done, so the element belongs to an enclosing
                    // structure and the event is handed back to the parent handler.
                    case  19 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached only from a break, meaning the current state has no rule for this event;
                // the base handler decides what happens next.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Stores the jid exactly as received; unlike role and affiliation, no whitespace
         * processing is applied.
         */
        private void eatJid(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Jid = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace as XML Schema collapse does: leading and trailing whitespace is
         * removed and inner runs become single spaces, so "  a   b " is stored as "a b".
         */
        private void eatRole(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Role = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatAffiliation(java.lang.String name)
            throws org.xml.sax.SAXException
        {
            try {
                _Affiliation = com.sun.xml.bind.WhiteSpaceProcessor.collapse(name);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Nick text is kept verbatim, so surrounding spaces survive a round trip.
         */
        private void eatNick(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Nick = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Runs the same attribute-consuming steps 0 to 9 as enterElement, so an item closing with
         * no child content still picks up any pushed attributes before ending.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___idx;
            outer:
            while (true) {
                switch(state) {
                    case  0 :
                        ___idx = context.getAttribute("", "affiliation");
                        if (___idx >= 0) {
                            eatAffiliation(context.eatAttribute(___idx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  3 :
                        ___idx = context.getAttribute("", "");
                        if (___idx >= 0) {
                            eatJid(context.eatAttribute(___idx));
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  6 :
                        ___idx = context.getAttribute("", "nick");
                        if (___idx >= 0) {
                            eatNick(context.eatAttribute(___idx));
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  9 :
                        ___idx = context.getAttribute("", "role");
                        if (___idx >= 0) {
                            eatRole(context.eatAttribute(___idx));
                            state = 12;
                            continue outer;
                        }
                        state = 12;
                        continue outer;
                    case  20 :
                        ___idx = context.getAttribute("", "");
                        if (___idx >= 0) {
                            context.consumeAttribute(___idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    // State 21 is where the actor child spawned from an attribute returns; the
                    // closing actor tag pops the attributes pushed on entry and resumes at the
                    // reason step.
                    case  21 :
                        if (("actor" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            context.popAttributes();
                            state = 13;
                            return ;
                        }
                        break;
                    // An end tag while waiting for optional children means they are absent, so
                    // states 12, 13 and 16 advance until state 19 hands the event to the parent.
                    case  12 :
                        state = 13;
                        continue outer;
                    case  13 :
                        state = 16;
                        continue outer;
                    // States 15 and 18 follow the text of reason and continue; only their own
                    // closing tag is accepted, and anything else falls to the base handler.
                    case  15 :
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            context.popAttributes();
                            state = 16;
                            return ;
                        }
                        break;
                    case  16 :
                        state = 19;
                        continue outer;
                    case  18 :
                        if (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            context.popAttributes();
                            state = 19;
                            return ;
                        }
                        break;
                    case  19 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Attribute events drive the attribute states directly: a matching name moves to the
         * text-waiting state (1, 4, 7 or 10), and a non-matching one skips that optional attribute
         * and retries the next.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            outer:
            while (true) {
                switch(state) {
                    case  0 :
                        if (("affiliation" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue outer;
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue outer;
                    case  6 :
                        if (("nick" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue outer;
                    case  9 :
                        if (("role" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue outer;
                    // In the actor path, a matching attribute spawns the actor child as
                    // MucUseractorTypeImpl, with state 21 as the state to resume in once that
                    // child finishes.
                    case  20 :
                        if (("" == ___local)&&("" == ___uri)) {
                            _Actor = ((net.rim.protocol.jabber.impl.MucUseractorTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.MucUseractorTypeImpl.class), 21, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    // Attributes cannot belong to the child-element phase, so these states pass
                    // through to 19, which returns the attribute to the parent handler.
                    case  12 :
                        state = 13;
                        continue outer;
                    case  13 :
                        state = 16;
                        continue outer;
                    case  16 :
                        state = 19;
                        continue outer;
                    case  19 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * The closing states 2, 5, 8 and 11 accept only the end of the attribute just read and
         * advance to the next attribute's lookup state; the pull-style arms 0 to 9 are repeated
         * here so pushed attributes are still consumed when this event comes first.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___idx;
            outer:
            while (true) {
                switch(state) {
                    case  0 :
                        ___idx = context.getAttribute("", "affiliation");
                        if (___idx >= 0) {
                            eatAffiliation(context.eatAttribute(___idx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  3 :
                        ___idx = context.getAttribute("", "");
                        if (___idx >= 0) {
                            eatJid(context.eatAttribute(___idx));
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  6 :
                        ___idx = context.getAttribute("", "nick");
                        if (___idx >= 0) {
                            eatNick(context.eatAttribute(___idx));
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  9 :
                        ___idx = context.getAttribute("", "role");
                        if (___idx >= 0) {
                            eatRole(context.eatAttribute(___idx));
                            state = 12;
                            continue outer;
                        }
                        state = 12;
                        continue outer;
                    case  20 :
                        ___idx = context.getAttribute("", "");
                        if (___idx >= 0) {
                            context.consumeAttribute(___idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  2 :
                        if (("affiliation" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  5 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  8 :
                        if (("nick" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  11 :
                        if (("role" == ___local)&&("" == ___uri)) {
                            state = 12;
                            return ;
                        }
                        break;
                    case  12 :
                        state = 13;
                        continue outer;
                    case  13 :
                        state = 16;
                        continue outer;
                    case  16 :
                        state = 19;
                        continue outer;
                    case  19 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text arrives either as an attribute value (states 1, 4, 7, 10), as element content (14,
         * 17), or in a state that must first skip absent optional parts. The case order differs
         * from the other handlers, but switch dispatch does not depend on it.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                int ___idx;
                outer:
                while (true) {
                    switch(state) {
                        // Each value-consuming state stores the text and moves to its paired
                        // closing state, which expects the matching leave event.
                        case  1 :
                            eatAffiliation(value);
                            state = 2;
                            return ;
                        case  4 :
                            eatJid(value);
                            state = 5;
                            return ;
                        case  0 :
                            ___idx = context.getAttribute("", "affiliation");
                            if (___idx >= 0) {
                                eatAffiliation(context.eatAttribute(___idx));
                                state = 3;
                                continue outer;
                            }
                            state = 3;
                            continue outer;
                        case  7 :
                            eatNick(value);
                            state = 8;
                            return ;
                        case  3 :
                            ___idx = context.getAttribute("", "");
                            if (___idx >= 0) {
                                eatJid(context.eatAttribute(___idx));
                                state = 6;
                                continue outer;
                            }
                            state = 6;
                            continue outer;
                        case  10 :
                            eatRole(value);
                            state = 11;
                            return ;
                        case  6 :
                            ___idx = context.getAttribute("", "nick");
                            if (___idx >= 0) {
                                eatNick(context.eatAttribute(___idx));
                                state = 9;
                                continue outer;
                            }
                            state = 9;
                            continue outer;
                        case  17 :
                            eatContinue(value);
                            state = 18;
                            return ;
                        case  9 :
                            ___idx = context.getAttribute("", "role");
                            if (___idx >= 0) {
                                eatRole(context.eatAttribute(___idx));
                                state = 12;
                                continue outer;
                            }
                            state = 12;
                            continue outer;
                        // In the actor path, text is forwarded to the current handler only if the
                        // pending attribute is still present; otherwise it is dropped and the
                        // state is left unchanged.
                        case  20 :
                            ___idx = context.getAttribute("", "");
                            if (___idx >= 0) {
                                context.consumeAttribute(___idx);
                                context.getCurrentHandler().text(value);
                            }
                            return ;
                        case  14 :
                            eatReason(value);
                            state = 15;
                            return ;
                        case  12 :
                            state = 13;
                            continue outer;
                        case  13 :
                            state = 16;
                            continue outer;
                        case  19 :
                            revertToParentFromText(value);
                            return ;
                        case  16 :
                            state = 19;
                            continue outer;
                    }
                    // Text in a state with no rule is ignored silently rather than passed to the
                    // base handler, unlike the element and attribute callbacks.
                    return ;
                }
            } catch (java.lang.RuntimeException e) {
                // Only RuntimeExceptions are routed here, to the runtime's unexpected-text handler
                // along with the offending value; SAXExceptions propagate to the caller.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Continue content is stored without whitespace collapsing, so its text is kept exactly as
         * parsed.
         */
        private void eatContinue(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Continue = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reason text is likewise kept verbatim and is what serializeBody writes back inside the
         * reason element.
         */
        private void eatReason(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Reason = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
