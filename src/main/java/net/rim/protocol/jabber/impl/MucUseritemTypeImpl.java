/*
 * Holds the four attribute strings and the ordered child list of an item element, and converts it
 * to and from XML. Setters or the nested Unmarshaller fill the fields. The Unmarshaller is a state
 * machine driven by element, attribute and text events, and it appends actor, reason and continue
 * child objects to one mixed list in document order. On output, the XMLSerializer calls three
 * methods, for URIs, attributes and body, and each walks that same child list. Attributes are
 * written only for non-null fields. The child list is created lazily, so an untouched object
 * serializes with no children.
 */
package net.rim.protocol.jabber.impl;

public class MucUseritemTypeImpl implements net.rim.protocol.jabber.MucUseritemType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Null means the attribute is absent and serializeAttributes skips it. The Unmarshaller stores
     * the value unchanged; only affiliation and role have their whitespace collapsed.
     */
    protected java.lang.String _Jid;
    protected java.lang.String _Affiliation;
    protected java.lang.String _Nick;
    protected java.lang.String _Role;
    /**
     * Stays null until _getActorOrReasonOrContinue first runs. The serialize methods read a null
     * list as size zero and do not create it.
     */
    protected com.sun.xml.bind.util.ListImpl _ActorOrReasonOrContinue;
    /**
     * Refers to this package's JAXBVersion class; no method in this class reads it.
     */
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public java.lang.String getJid() {
        return _Jid;
    }

    public void setJid(java.lang.String value) {
        _Jid = value;
    }

    public java.lang.String getAffiliation() {
        return _Affiliation;
    }

    /**
     * Stores the value as given, with no whitespace collapsing, unlike eatAffiliation. A value of
     * " owner " set here is written out with its spaces.
     */
    public void setAffiliation(java.lang.String value) {
        _Affiliation = value;
    }

    public java.lang.String getNick() {
        return _Nick;
    }

    public void setNick(java.lang.String value) {
        _Nick = value;
    }

    public java.lang.String getRole() {
        return _Role;
    }

    public void setRole(java.lang.String value) {
        _Role = value;
    }

    /**
     * Both the public getter and the Unmarshaller reach the list through here, so the list exists
     * from the first time either one touches it. The ArrayList is wrapped in ListImpl.
     */
    protected com.sun.xml.bind.util.ListImpl _getActorOrReasonOrContinue() {
        if (_ActorOrReasonOrContinue == null) {
            _ActorOrReasonOrContinue = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _ActorOrReasonOrContinue;
    }

    /**
     * Returns the same list object the serializers read, so additions show up in the output. Every
     * element must be a JAXBObject, because each serialize method casts every element to that
     * type.
     */
    public java.util.List getActorOrReasonOrContinue() {
        return _getActorOrReasonOrContinue();
    }

    /**
     * Each call builds a new handler. It is an inner class, so it writes straight into this
     * instance's fields and list.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new MucUseritemTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The size is taken once before the loop. A null list counts as zero, which ends the loop
        // at once without creating the list.
        final int idx2 = ((_ActorOrReasonOrContinue == null)?0 : _ActorOrReasonOrContinue.size());
        int idx = 0;
        // The inner for runs at most once per outer pass, so the net effect is one child per pass
        // until idx reaches idx2. With two children, idx goes 0 to 1, then 1 to 2, then the check
        // at the top breaks.
        do {
            if (idx == idx2) {
                break;
            }
            for (int idx_0 = 1; (idx_0 > 0); idx_0 --) {
                if (idx == idx2) {
                    break;
                }
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _ActorOrReasonOrContinue.get(idx ++)), "ActorOrReasonOrContinue");
            }
        } while (true);
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // idx2 is fixed before any attribute is written and is used only by the child loop at the
        // end.
        final int idx2 = ((_ActorOrReasonOrContinue == null)?0 : _ActorOrReasonOrContinue.size());
        int idx = 0;
        // Attributes go out in the order affiliation, jid, nick, role, and only when non-null. If
        // text conversion fails, the exception goes to Util.handlePrintConversionException, and
        // endAttribute is still called, so the start and end calls stay paired.
        if (_Affiliation!= null) {
            context.startAttribute("", "affiliation");
            try {
                context.text(_Affiliation, "Affiliation");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Jid!= null) {
            context.startAttribute("", "jid");
            try {
                context.text(_Jid, "Jid");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Nick!= null) {
            context.startAttribute("", "nick");
            try {
                context.text(_Nick, "Nick");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Role!= null) {
            context.startAttribute("", "role");
            try {
                context.text(_Role, "Role");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // After its own attributes, each child gets a chance to add attribute output, in list
        // order, using the same one-per-pass loop as serializeBody.
        do {
            if (idx == idx2) {
                break;
            }
            for (int idx_0 = 1; (idx_0 > 0); idx_0 --) {
                if (idx == idx2) {
                    break;
                }
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _ActorOrReasonOrContinue.get(idx ++)), "ActorOrReasonOrContinue");
            }
        } while (true);
    }

    /**
     * Declares nothing for this object's own attributes, which all use the empty namespace, and
     * only forwards each child to childAsURIs.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int idx2 = ((_ActorOrReasonOrContinue == null)?0 : _ActorOrReasonOrContinue.size());
        int idx = 0;
        do {
            if (idx == idx2) {
                break;
            }
            for (int idx_0 = 1; (idx_0 > 0); idx_0 --) {
                if (idx == idx2) {
                    break;
                }
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _ActorOrReasonOrContinue.get(idx ++)), "ActorOrReasonOrContinue");
            }
        } while (true);
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.MucUseritemType.class);
    }

    /**
     * The grammar is built once, on the first call, and cached in the static field. Each call
     * after that wraps the cached grammar in a new REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.MucUseritemType.class);
    }

    // States 0-2 read the affiliation attribute, 3-5 the jid, 6-8 the nick, 9-11 the role;
    // 12-13 read the actor, reason and continue child elements.
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "--------------");
        }

        /**
         * Lets a caller resume parsing at a given state instead of the one the public constructor
         * leaves.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Points the framework at the enclosing item, which is the object this handler fills.
         */
        public java.lang.Object owner() {
            return MucUseritemTypeImpl.this;
        }

        /**
         * States 0, 3, 6 and 9 do not wait for attribute events. On a start tag they look up their
         * attribute in the context by name, consume it, and move on to the next group within the
         * same call. Example: the handler is in state 0 and an actor tag arrives after jid and
         * role were seen. No affiliation is found, so state goes to 3. jid is consumed, so 6. nick
         * is absent, so 9. role is consumed, so 12. The actor child is then spawned.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    // Each child is spawned with 13 as the state to return to when it ends. That
                    // lets any number of actor, reason and continue children follow, in any mix.
                    case  12 :
                        // Names are compared by reference, so a match depends on the event source
                        // passing strings identical to these literals, such as interned ones.
                        if (("actor" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            MucUseritemTypeImpl.this._getActorOrReasonOrContinue().add(((net.rim.protocol.jabber.impl.MucUseractorImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucUseractorImpl.class), 13, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            MucUseritemTypeImpl.this._getActorOrReasonOrContinue().add(((net.rim.protocol.jabber.impl.MucUserreasonImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucUserreasonImpl.class), 13, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            MucUseritemTypeImpl.this._getActorOrReasonOrContinue().add(((net.rim.protocol.jabber.impl.MucUsercontinueImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucUsercontinueImpl.class), 13, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // An unmatched element in state 12 moves to 13 and is tried again there;
                        // the loop restarts through continue.
                        state = 13;
                        continue;
                    case  13 :
                        if (("actor" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            MucUseritemTypeImpl.this._getActorOrReasonOrContinue().add(((net.rim.protocol.jabber.impl.MucUseractorImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucUseractorImpl.class), 13, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            MucUseritemTypeImpl.this._getActorOrReasonOrContinue().add(((net.rim.protocol.jabber.impl.MucUserreasonImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucUserreasonImpl.class), 13, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            MucUseritemTypeImpl.this._getActorOrReasonOrContinue().add(((net.rim.protocol.jabber.impl.MucUsercontinueImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucUsercontinueImpl.class), 13, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // Any other element in state 13 ends this item. Control and the start
                        // event go back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  3 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            final java.lang.String $value$jid = context.eatAttribute(attIdx);
                            eatJid($value$jid);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        attIdx = context.getAttribute("", "nick");
                        if (attIdx >= 0) {
                            final java.lang.String $value$nick = context.eatAttribute(attIdx);
                            eatNick($value$nick);
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  9 :
                        attIdx = context.getAttribute("", "role");
                        if (attIdx >= 0) {
                            final java.lang.String $value$role = context.eatAttribute(attIdx);
                            eatRole($value$role);
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  0 :
                        attIdx = context.getAttribute("", "affiliation");
                        if (attIdx >= 0) {
                            final java.lang.String $value$affiliation = context.eatAttribute(attIdx);
                            eatAffiliation($value$affiliation);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                }
                // States 1, 2, 4, 5, 7, 8, 10 and 11 have no case here. They leave the loop and
                // the event goes to the superclass handler.
                break;
            } while (true);
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * The raw string is stored with no trimming. Any exception is sent to
         * handleParseConversionException instead of leaving the method.
         */
        private void eatJid(java.lang.String $value) throws org.xml.sax.SAXException {
            try {
                MucUseritemTypeImpl.this._Jid = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * collapse trims leading and trailing whitespace and turns each inner run of whitespace
         * into a single space. For example, "  visitor  x " becomes "visitor x".
         */
        private void eatRole(java.lang.String $value) throws org.xml.sax.SAXException {
            try {
                MucUseritemTypeImpl.this._Role = com.sun.xml.bind.WhiteSpaceProcessor.collapse($value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatAffiliation(java.lang.String $value) throws org.xml.sax.SAXException {
            try {
                MucUseritemTypeImpl.this._Affiliation = com.sun.xml.bind.WhiteSpaceProcessor.collapse($value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatNick(java.lang.String $value) throws org.xml.sax.SAXException {
            try {
                MucUseritemTypeImpl.this._Nick = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * This pulls attributes in the same way as enterElement, so an item with no children still
         * gets its attributes. Example: an empty item with only a nick starts at state 0. The end
         * tag moves it 0 to 3 to 6, where nick is consumed, then 9 to 12 to 13. State 13 then
         * passes the end event to the parent.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  12 :
                        state = 13;
                        continue;
                    case  13 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  3 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            final java.lang.String $value$jid = context.eatAttribute(attIdx);
                            eatJid($value$jid);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        attIdx = context.getAttribute("", "nick");
                        if (attIdx >= 0) {
                            final java.lang.String $value$nick = context.eatAttribute(attIdx);
                            eatNick($value$nick);
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  9 :
                        attIdx = context.getAttribute("", "role");
                        if (attIdx >= 0) {
                            final java.lang.String $value$role = context.eatAttribute(attIdx);
                            eatRole($value$role);
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  0 :
                        attIdx = context.getAttribute("", "affiliation");
                        if (attIdx >= 0) {
                            final java.lang.String $value$affiliation = context.eatAttribute(attIdx);
                            eatAffiliation($value$affiliation);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * When attributes arrive as events, a matching name moves the handler into that
         * attribute's value state (1, 4, 7 or 10) and waits for text. A name that does not match
         * skips forward through the groups. So the order is fixed: affiliation, jid, nick, role.
         * If role comes before jid, jid reaches state 12, then 13, and is handed to the parent.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            do {
                switch (state) {
                    case  12 :
                        state = 13;
                        continue;
                    case  13 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  3 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        if (("nick" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  9 :
                        if (("role" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        state = 12;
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
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 2, 5, 8 and 11 close an attribute whose value has already been read and advance
         * to the next group. The other states handle this event the same way as leaveElement,
         * pulling pending attributes from the context.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  12 :
                        state = 13;
                        continue;
                    case  13 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  3 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            final java.lang.String $value$jid = context.eatAttribute(attIdx);
                            eatJid($value$jid);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        attIdx = context.getAttribute("", "nick");
                        if (attIdx >= 0) {
                            final java.lang.String $value$nick = context.eatAttribute(attIdx);
                            eatNick($value$nick);
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  9 :
                        attIdx = context.getAttribute("", "role");
                        if (attIdx >= 0) {
                            final java.lang.String $value$role = context.eatAttribute(attIdx);
                            eatRole($value$role);
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  0 :
                        attIdx = context.getAttribute("", "affiliation");
                        if (attIdx >= 0) {
                            final java.lang.String $value$affiliation = context.eatAttribute(attIdx);
                            eatAffiliation($value$affiliation);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // Advances only if the name being closed is the attribute just read. Otherwise
                    // the loop is left and the superclass gets the event.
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
                    case  5 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  2 :
                        if (("affiliation" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * In states 1, 4, 7 and 10 the text is the value of the attribute just entered. Any
         * RuntimeException thrown while handling the text is passed, with that text, to
         * handleUnexpectedTextException.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                do {
                    int attIdx;
                    switch (state) {
                        // Text in state 12 means no more children are expected here. State moves
                        // to 13, and 13 hands the text to the parent.
                        case  12 :
                            state = 13;
                            continue;
                        case  13 :
                            revertToParentFromText(value);
                            return ;
                        // The text is stored as the nick and the handler waits in state 8 for the
                        // matching leaveAttribute.
                        case  7 :
                            eatNick(value);
                            state = 8;
                            return ;
                        // Text outside an attribute first pulls any attributes still pending from
                        // the context, the same chain as on a start tag.
                        case  3 :
                            attIdx = context.getAttribute("", "jid");
                            if (attIdx >= 0) {
                                final java.lang.String $value$jid = context.eatAttribute(attIdx);
                                eatJid($value$jid);
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case  4 :
                            eatJid(value);
                            state = 5;
                            return ;
                        case  6 :
                            attIdx = context.getAttribute("", "nick");
                            if (attIdx >= 0) {
                                final java.lang.String $value$nick = context.eatAttribute(attIdx);
                                eatNick($value$nick);
                                state = 9;
                                continue;
                            }
                            state = 9;
                            continue;
                        case  9 :
                            attIdx = context.getAttribute("", "role");
                            if (attIdx >= 0) {
                                final java.lang.String $value$role = context.eatAttribute(attIdx);
                                eatRole($value$role);
                                state = 12;
                                continue;
                            }
                            state = 12;
                            continue;
                        case  0 :
                            attIdx = context.getAttribute("", "affiliation");
                            if (attIdx >= 0) {
                                final java.lang.String $value$affiliation = context.eatAttribute(attIdx);
                                eatAffiliation($value$affiliation);
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  1 :
                            eatAffiliation(value);
                            state = 2;
                            return ;
                        case  10 :
                            eatRole(value);
                            state = 11;
                            return ;
                    }
                    break;
                } while (true);
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
