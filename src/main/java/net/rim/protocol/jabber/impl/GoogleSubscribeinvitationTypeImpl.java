/*
 * Holds the name, body and extra child elements of a subscribe invitation in the
 * "google:subscribe" namespace, writes them out as XML, and fills them back in from SAX-style
 * events. serializeBody writes an optional name element, then an optional body element, then each
 * object from the Any list in list order. The inner Unmarshaller runs a small state machine that
 * accepts name, then body, then elements from other namespaces, and stores their text straight
 * into the outer object's fields. On an event it cannot match, it hands control back to the parent
 * handler. createRawValidator builds its validator from a schema grammar held in a static field
 * that all instances share.
 */
package net.rim.protocol.jabber.impl;

public class GoogleSubscribeinvitationTypeImpl
    implements com.sun.xml.bind.JAXBObject, net.rim.protocol.jabber.GoogleSubscribeinvitationType, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Starts null and is created only by _getAny, so code that reads the field directly must treat
     * null as an empty list.
     */
    protected com.sun.xml.bind.util.ListImpl  _Any;
    protected java.lang.String _Body;
    protected java.lang.String _Name;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    /**
     * Built on the first call to createRawValidator and reused by every later call on any
     * instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.GoogleSubscribeinvitationType.class);
    }

    /**
     * Creates the ArrayList-backed list on first use; both getAny and the unmarshaller add
     * children through this method, so they share one list.
     */
    protected com.sun.xml.bind.util.ListImpl  _getAny() {
        if (_Any == null) {
            _Any = new com.sun.xml.bind.util.ListImpl (new java.util.ArrayList());
        }
        return _Any;
    }

    /**
     * Returns the field's own list, so elements a caller adds are written out by serializeBody.
     */
    public java.util.List getAny() {
        return this._getAny();
    }

    public java.lang.String getBody() {
        return this._Body;
    }

    /**
     * Passing null removes the body element from the serialized output, because serializeBody
     * skips null fields.
     */
    public void setBody(java.lang.String value) {
        this._Body = value;
    }

    public java.lang.String getName() {
        return this._Name;
    }

    public void setName(java.lang.String value) {
        this._Name = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.GoogleSubscribeinvitationTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The size is read once before anything is written, and the loop below walks exactly that
        // many entries.
        int idx = 0;
        int len = (this._Any == null)?0 :this._Any.size();
        // The name element is written only for a non-null name; an empty string still produces an
        // empty element.
        if (this._Name!= null) {
            context.startElement("google:subscribe", "name");
            context.endNamespaceDecls();
            context.endAttributes();
            // A text conversion failure goes to the Util handler instead of propagating, and
            // endElement below is still reached, so the element stays balanced.
            try {
                context.text(this._Name, "Name");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (this._Body!= null) {
            context.startElement("google:subscribe", "body");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(this._Body, "Body");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Entries are cast to JAXBObject, so an object of any other type added through getAny
        // makes this throw ClassCastException; with two entries, idx takes 0 then 1 and the loop
        // stops when idx equals len.
        while (idx!= len) {
            context.childAsBody(((com.sun.xml.bind.JAXBObject) this._Any.get(idx++)), "Any");
        }
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The loop only counts through the Any entries and emits nothing, so these children add no
        // attributes at this level.
        int idx = 0;
        int len = (this._Any == null)?0 :this._Any.size();
        while (idx!= len) {
            idx++;
        }
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx = 0;
        int len = (this._Any == null)?0 :this._Any.size();
        while (idx!= len) {
            idx++;
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.GoogleSubscribeinvitationType.class);
    }

    /**
     * The grammar is deserialized only while the static field is null; each call still returns a
     * new declaration that wraps the shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                  "");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 expects name, 1 waits for name text, 2 waits for the name end tag, 3 to 5 do the
     * same for body, 6 and 7 accept foreign-namespace elements. Because this is an inner class, it
     * writes into the enclosing instance.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "--------");
        }

        /**
         * Lets a caller resume parsing at a given state instead of state 0.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.GoogleSubscribeinvitationTypeImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case (0):
                        // Names are compared by reference, so a match needs the same String
                        // instances as these literals, as with interned names.
                        if (("name" == ___local)&&("google:subscribe" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        } else {
                            // The name element is optional, so the state moves on and the loop
                            // re-runs the same event as a possible body.
                            state = 3;
                        }
                        continue;
                    case (3):
                        if (("body" == ___local)&&("google:subscribe" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        } else {
                            state = 6;
                        }
                        continue;
                    case (6):
                        // An element in the empty or google:subscribe namespace is not wildcard
                        // content; for example, a second name element after body goes to state 7
                        // and is returned to the parent.
                        if (("" == ___uri)||("google:subscribe" == ___uri)) {
                            state = 7;
                        } else {
                            // The wildcard handler resumes this unmarshaller in state 7
                            // afterwards; a non-null result is appended to Any, so repeated
                            // foreign elements land there in document order.
                            javax.xml.bind.Element obj = spawnWildcard(7, ___uri, ___local, ___qname, __atts);
                            if (obj!= null) {
                                net.rim.protocol.jabber.impl.GoogleSubscribeinvitationTypeImpl.this._getAny().add(obj);
                            }
                            return ;
                        }
                        continue;
                    case (7):
                        if (("" == ___uri)||("google:subscribe" == ___uri)) {
                        } else {
                            javax.xml.bind.Element obj = spawnWildcard(7, ___uri, ___local, ___qname, __atts);
                            if (obj!= null) {
                                net.rim.protocol.jabber.impl.GoogleSubscribeinvitationTypeImpl.this._getAny().add(obj);
                            }
                            return ;
                        }
                        // Control goes back to the parent, which then receives this same start
                        // event.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
            }
        }

        /**
         * In states 0, 3 and 6, an end tag means the optional elements are missing, so the state
         * skips ahead until state 7 returns the event to the parent.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case (0):
                        state = 3;
                        continue;
                    case (2):
                        // Only the matching name end tag pops the attributes pushed in
                        // enterElement; any other end tag goes to the superclass.
                        if (("name" == ___local)&&("google:subscribe" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                        } else {
                            super.leaveElement(___uri, ___local, ___qname);
                        }
                        return ;
                    case (3):
                        state = 6;
                        continue;
                    case (5):
                        if (("body" == ___local)&&("google:subscribe" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                        } else {
                            super.leaveElement(___uri, ___local, ___qname);
                        }
                        return ;
                    case (6):
                        state = 7;
                        continue;
                    case (7):
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.leaveElement(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * This type has no attributes of its own, so any attribute event skips through to state 7
         * and goes back to the parent.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case (0):
                        state = 3;
                        continue;
                    case (3):
                        state = 6;
                        continue;
                    case (6):
                        state = 7;
                        continue;
                    case (7):
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case (0):
                        state = 3;
                        continue;
                    case (3):
                        state = 6;
                        continue;
                    case (6):
                        state = 7;
                        continue;
                    case (7):
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * Text in states 1 and 4 becomes the name or body; for example, "al" inside name sets
         * _Name to "al" and moves to state 2.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case (7):
                            revertToParentFromText(value);
                            return ;
                        case (3):
                            state = 6;
                            continue;
                        case (6):
                            state = 7;
                            continue;
                        case (0):
                            state = 3;
                            continue;
                        case (1):
                            eatText1(value);
                            state = 2;
                            return ;
                        case (4):
                            eatText2(value);
                            state = 5;
                            return ;
                        // Text arriving in state 2 or 5, or in any other state not listed, is
                        // discarded without error.
                        default:
                            return ;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime errors raised while handling text are passed to the base class handler
                // together with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the raw text as the name, with no trimming or type conversion.
         */
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                net.rim.protocol.jabber.impl.GoogleSubscribeinvitationTypeImpl.this._Name = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the raw text as the body, with no trimming or type conversion.
         */
        private void eatText2(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                net.rim.protocol.jabber.impl.GoogleSubscribeinvitationTypeImpl.this._Body = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
