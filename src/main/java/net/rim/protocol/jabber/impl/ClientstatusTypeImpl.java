/*
 * Holds one status text value with an optional xml:lang attribute, and converts it to and from XML
 * through the bundled JAXB-style runtime. Serialization runs as three separate passes:
 * serializeURIs declares the XML namespace, serializeAttributes writes xml:lang, and serializeBody
 * writes the text. The inner Unmarshaller is a small state machine that is driven by SAX-style
 * events and fills _Value and _Lang on the enclosing instance. createRawValidator builds a
 * validator from a schema grammar that is cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.ClientstatusType;

public class ClientstatusTypeImpl implements ClientstatusType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Text content of the element; the unmarshaller sets it in state 3 and serializeBody writes
     * it.
     */
    protected java.lang.String _Value;
    /**
     * Optional xml:lang value; null means the attribute is omitted on output and no namespace is
     * declared for it.
     */
    protected java.lang.String _Lang;

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (ClientstatusType.class);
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

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new ClientstatusTypeImpl.Unmarshaller(context);
    }

    /**
     * Any exception from the text conversion goes to the runtime's conversion handler instead of
     * propagating directly; only SAXException escapes.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        try {
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
    }

    /**
     * Writes nothing when _Lang is null, so the attribute is absent rather than empty. When set,
     * the value is wrapped in a start/end attribute pair in the XML namespace.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (_Lang!= null) {
            context.startAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if ((_Lang) instanceof java.lang.String) {
                try {
                    context.text(_Lang, "Lang");
                } catch (java.lang.Exception e) {
                    net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if ((_Lang) instanceof java.lang.String) {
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

    /**
     * Declares the XML namespace only when _Lang is set, matching the condition under which
     * serializeAttributes emits xml:lang.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (_Lang!= null) {
            context.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return (ClientstatusType.class);
    }

    /**
     * The grammar is deserialized once and kept in the static schemaFragment, so every instance
     * shares it; each call still returns a new declaration wrapping that grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    /**
     * Checks xml:lang text in handleText; used only when the collapsed check rejects the value.
     */
    private final static org.relaxng.datatype.Datatype langDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("language");
    /**
     * First check applied to xml:lang text in handleText; on a match the value is
     * whitespace-collapsed before it is stored.
     */
    private final static org.relaxng.datatype.Datatype collapsedLangDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("string", "");
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * States: 0 start, 1 inside xml:lang, 2 after its text, 3 waiting for element text, 4 done.
     * For <status xml:lang="en">away</status> the path is 0, then 1 on the attribute, 2 after "en"
     * sets _Lang, 3 on leaving the attribute, and 4 after "away" sets _Value.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "-----");
        }

        /**
         * Lets a caller resume parsing at a given state instead of state 0.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return ClientstatusTypeImpl.this;
        }

        /**
         * In state 0 a pending xml:lang is consumed first and the same event is re-sent to
         * whichever handler the context reports as current. Without an attribute the machine jumps
         * to state 3 and reprocesses the event itself. In state 4 control returns to the parent
         * handler.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int action0_attIdx = - 1;
            switch (state) {
                case  0 :
                    action0_attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (action0_attIdx >= 0) {
                        context.consumeAttribute(action0_attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    } else {
                        state = 3;
                        enterElement(___uri, ___local, ___qname, __atts);
                    }
                    return;
                case  4 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Follows the same state-0 and state-4 handling as enterElement, so an element can close
         * with or without xml:lang and with or without text.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int action0_attIdx = - 1;
            switch (state) {
                case  0 :
                    action0_attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (action0_attIdx >= 0) {
                        context.consumeAttribute(action0_attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    } else {
                        state = 3;
                        leaveElement(___uri, ___local, ___qname);
                    }
                    return;
                case  4 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Matching uses reference equality, so it relies on the local name and URI arriving as the
         * same interned strings as the literals. Any other attribute in state 0 moves the machine
         * to state 3 and is reprocessed there.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    state = 3;
                    enterAttribute(___uri, ___local, ___qname);
                    return;
                case  4 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * State 2 finishes only on leaving xml:lang itself; any other attribute falls through to
         * the superclass.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int action0_attIdx = - 1;
            switch (state) {
                case  0 :
                    action0_attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (action0_attIdx >= 0) {
                        context.consumeAttribute(action0_attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    } else {
                        state = 3;
                        leaveAttribute(___uri, ___local, ___qname);
                    }
                    return;
                case  2 :
                    if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                        state = 3;
                        return ;
                    }
                    break;
                case  4 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Runtime exceptions raised while handling text are passed to
         * handleUnexpectedTextException rather than thrown out of the handler.
         */
        public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                int action0_attIdx = - 1;
                switch (state) {
                    case  0 :
                        action0_attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (action0_attIdx >= 0) {
                            context.consumeAttribute(action0_attIdx);
                            context.getCurrentHandler().text(value);
                        } else {
                            state = 3;
                            handleText(value);
                        }
                        return;
                    // Text that fails both datatype checks is dropped, and the state stays at 1.
                    case  1 :
                        if (collapsedLangDatatype.isValid(value, null)) {
                            eatText2(value);
                            state = 2;
                            return ;
                        }
                        if (langDatatype.isValid(value, null)) {
                            eatText3(value);
                            state = 2;
                            return ;
                        }
                        return ;
                    // The whole text becomes _Value unchanged; later events in state 4 go to the
                    // parent handler.
                    case  3 :
                        eatText1(value);
                        state = 4;
                        return ;
                    case  4 :
                        revertToParentFromText(value);
                        return;
                }
                return ;
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapsing trims leading and trailing whitespace and reduces inner runs to one space, so
         * "  en  " is stored as "en".
         */
        private void eatText2(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Lang = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the attribute text exactly as received, with no whitespace processing.
         */
        private void eatText3(final java.lang.String value)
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
