/*
 * Holds one piece of element text plus an optional xml:lang attribute, writes it out to XML and
 * rebuilds it from parse events. Writing is split across three calls on the same serializer:
 * serializeURIs declares the XML namespace, serializeAttributes emits xml:lang and serializeBody
 * emits the text; the first two skip the language the same way when it is null. Reading is done by
 * the nested Unmarshaller, a state machine that assigns the enclosing instance's two fields as
 * events arrive. The two language datatypes and the cached schema fragment are static, so all
 * instances share them.
 */
package net.rim.protocol.jabber.impl;

public class StanzastextTypeImpl implements net.rim.protocol.jabber.StanzastextType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Element text content, filled by eatText1 and written by serializeBody; unlike _Lang, it is
     * passed to the serializer with no null test.
     */
    protected java.lang.String _Value;
    /**
     * Value of xml:lang; null means the attribute is absent, and both serializeAttributes and
     * serializeURIs then emit nothing for it.
     */
    protected java.lang.String _Lang;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Tried first in handleText state 1; a value it accepts is stored after whitespace collapsing.
     */
    private final static org.relaxng.datatype.Datatype collapsedLangDatatype;
    /**
     * Fallback check in handleText state 1; a value it accepts is stored as given, with no
     * whitespace processing.
     */
    private final static org.relaxng.datatype.Datatype langDatatype;
    /**
     * Built on the first createRawValidator call and then reused by every instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.StanzastextType.class);
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        _Value = value;
    }

    public java.lang.String getLang() {
        return _Lang;
    }

    public void setLang(java.lang.String value) {
        _Lang = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so whatever it parses is stored
     * here.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.StanzastextTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        try {
            // A conversion failure is caught and handed to Util together with this object and the
            // serializer, not thrown from here.
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (_Lang!= null) {
            // startAttribute and endAttribute must stay paired; because conversion exceptions are
            // caught inside, endAttribute is reached whenever startAttribute ran.
            context.startAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if (_Lang instanceof java.lang.String) {
                try {
                    context.text(_Lang, "Lang");
                } catch (java.lang.Exception e) {
                    net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (_Lang instanceof java.lang.String) {
                    try {
                        context.text(_Lang, "Lang");
                    } catch (java.lang.Exception e) {
                        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    net.rim.utility.jaxbruntime.Util.handleTypeMismatchError(context, this, "Lang", _Lang);
                }
            }
            context.endAttribute();
        }
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (_Lang!= null) {
            // Runs under the same null test as serializeAttributes, so the namespace is declared
            // exactly when an xml:lang attribute will be written.
            context.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.StanzastextType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Lazy build: the fragment is deserialized once and then shared by later validators.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    static {
        // Runs once when the class loads, so both datatypes exist before any Unmarshaller checks
        // text.
        collapsedLangDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("language");
        langDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("string", "");
    }

    // State machine: 0 = before xml:lang, 1/2 = inside xml:lang, 3 = expecting text value, 4 = done
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "-----");
        }

        /**
         * Lets a caller resume parsing at a chosen state rather than at the start.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            // Unmarshaller is an inner class, so the eatText methods write the fields of this
            // enclosing instance.
            return net.rim.protocol.jabber.impl.StanzastextTypeImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int action;
            while (true) {
                switch (state) {
                    case  0 :
                        // In state 0 a pending xml:lang among the element's attributes is consumed
                        // first, and the same event is then re-sent to whichever handler is
                        // current, so the attribute is processed before the event.
                        action = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (action >= 0) {
                            context.consumeAttribute(action);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        // With no xml:lang present, state 3 is set and the loop runs again; state
                        // 3 has no case here, so the event falls through to super.
                        state = 3;
                        continue;
                    case  4 :
                        // State 4 means the text has already been stored, so the event belongs to
                        // the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                // Every state without a case above defers to the base class.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int action;
            while (true) {
                switch (state) {
                    case  0 :
                        action = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (action >= 0) {
                            context.consumeAttribute(action);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        state = 3;
                        continue;
                    case  4 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        // Entering xml:lang from state 0 moves to state 1, where handleText
                        // expects the attribute's value.
                        if ((("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri))) {
                            state = 1;
                            return;
                        }
                        // This uses break, not continue, so the event is passed straight to super
                        // with state already 3. For example, an attribute other than xml:lang
                        // arriving in state 0 sets state 3 and goes to super.enterAttribute.
                        state = 3;
                        break;
                    case  4 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int action;
            while (true) {
                switch (state) {
                    case  0 :
                        action = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (action >= 0) {
                            context.consumeAttribute(action);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        state = 3;
                        continue;
                    case  2 :
                        // Closing xml:lang after its value was read (state 2) moves to state 3,
                        // ready for the element text; leaving in state 1, before any value, has no
                        // case and goes to super.
                        if ((("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri))) {
                            state = 3;
                            return;
                        }
                        break;
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int action;
            try {
                do {
                    switch (state) {
                        case  0 :
                            action = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (action >= 0) {
                                context.consumeAttribute(action);
                                // Same consume-then-re-send step as in enterElement, here
                                // replaying the text event.
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            state = 3;
                            break;
                        case  4 :
                            revertToParentFromText(value);
                            return;
                        // The first text in state 3 is stored and moves to state 4, so any later
                        // text is passed on to the parent.
                        case  3 :
                            eatText1(value);
                            state = 4;
                            return;
                        case  1 :
                            // Worked case: the value "en" passes the language check and is stored
                            // collapsed, which leaves it unchanged. A value that fails that check
                            // but passes the string check is stored verbatim. If neither check
                            // accepts it, state stays 1.
                            if (collapsedLangDatatype.isValid(value, null)) {
                                eatText2(value);
                                state = 2;
                                return;
                            }
                            if (langDatatype.isValid(value, null)) {
                                eatText3(value);
                                state = 2;
                                return;
                            }
                            return;
                        // States with no case, state 2 among them, drop the text without storing
                        // it.
                        default:
                            return;
                    }
                } while (true);
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException raised while checking or storing text is reported through the
                // base class's handler for unexpected text.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Stores the text exactly as received, with no trimming or whitespace collapsing.
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Collapsing trims leading and trailing whitespace and replaces each inner run of
                // whitespace with a single space, the XML collapse rule.
                _Lang = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Lang = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
