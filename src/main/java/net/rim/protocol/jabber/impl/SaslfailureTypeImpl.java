/*
 * Holds a SASL failure in the urn:ietf:params:xml:ns:xmpp-sasl namespace as eight nullable text
 * fields, one per failure condition, and converts it to and from XML. Writing goes through
 * serializeBody, which emits one child element named after whichever field is non-null. Reading
 * goes through the inner Unmarshaller, which the runtime obtains from createUnmarshaller and which
 * stores the text of the one recognised child into the matching field of this same instance. The
 * two directions share only those fields, so an object filled from one element, with the others
 * left null, serializes back to that element. createRawValidator supplies a schema grammar, cached
 * in a static field, for validation.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.SaslfailureType;

public class SaslfailureTypeImpl implements SaslfailureType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Each field holds the text of one failure element, and null means that element is absent. The
     * setters do not clear the other fields, so a caller switching condition must null the
     * previous one, or serializeBody writes nothing.
     */
    protected java.lang.String _NotAuthorized;
    protected java.lang.String _MechanismTooWeak;
    protected java.lang.String _InvalidMechanism;
    protected java.lang.String _Aborted;
    protected java.lang.String _TemporaryAuthFailure;
    protected java.lang.String _InvalidAuthzid;
    protected java.lang.String _BadAuth;
    protected java.lang.String _IncorrectEncoding;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return SaslfailureType.class;
    }

    /**
     * Getters return the stored text or null; when every field is null the object serializes to no
     * child element at all.
     */
    public java.lang.String getNotAuthorized() {
        return _NotAuthorized;
    }

    /**
     * Setters store the value as given, including null, with no check against the other seven
     * fields.
     */
    public void setNotAuthorized(java.lang.String value) {
        _NotAuthorized = value;
    }

    public java.lang.String getMechanismTooWeak() {
        return _MechanismTooWeak;
    }

    public void setMechanismTooWeak(java.lang.String value) {
        _MechanismTooWeak = value;
    }

    public java.lang.String getInvalidMechanism() {
        return _InvalidMechanism;
    }

    public void setInvalidMechanism(java.lang.String value) {
        _InvalidMechanism = value;
    }

    public java.lang.String getAborted() {
        return _Aborted;
    }

    public void setAborted(java.lang.String value) {
        _Aborted = value;
    }

    public java.lang.String getTemporaryAuthFailure() {
        return _TemporaryAuthFailure;
    }

    public void setTemporaryAuthFailure(java.lang.String value) {
        _TemporaryAuthFailure = value;
    }

    public java.lang.String getInvalidAuthzid() {
        return _InvalidAuthzid;
    }

    public void setInvalidAuthzid(java.lang.String value) {
        _InvalidAuthzid = value;
    }

    public java.lang.String getBadAuth() {
        return _BadAuth;
    }

    public void setBadAuth(java.lang.String value) {
        _BadAuth = value;
    }

    public java.lang.String getIncorrectEncoding() {
        return _IncorrectEncoding;
    }

    public void setIncorrectEncoding(java.lang.String value) {
        _IncorrectEncoding = value;
    }

    /**
     * The handler is an inner instance, so every value it reads lands in the fields of this object
     * rather than in a new one.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new SaslfailureTypeImpl.Unmarshaller(context);
    }

    // Writes an element only when exactly one of the failure fields is set.
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The eight tests run in a fixed order, aborted first and bad-auth last, and each requires
        // seven fields null and one non-null. Example: with only _InvalidMechanism set, the first
        // three tests fail and the fourth matches, writing invalid-mechanism. With both _Aborted
        // and _BadAuth set, every test fails and no element is written, without any error.
        if ((((((
            ((_BadAuth == null)
                &&(_NotAuthorized == null))
                &&(_MechanismTooWeak == null))
                &&(_IncorrectEncoding == null))
                &&(_Aborted!= null))
                &&(_InvalidAuthzid == null))
                &&(_InvalidMechanism == null))
                &&(_TemporaryAuthFailure == null)) {
            // Opens the child, closes the namespace and attribute phases with none added, then
            // writes the text and closes the element; each of the seven other branches repeats
            // this order.
            context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "aborted");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // A failure while printing the text is passed to
                // Util.handlePrintConversionException together with this object, and endElement
                // still runs afterwards unless that call throws.
                context.text(_Aborted, "Aborted");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        else {
            // Reached only when the aborted test fails; this branch needs _IncorrectEncoding to be
            // the one non-null field.
            if ((((((
                ((_BadAuth == null)
                    &&(_NotAuthorized == null))
                    &&(_MechanismTooWeak == null))
                    &&(_IncorrectEncoding!= null))
                    &&(_Aborted == null))
                    &&(_InvalidAuthzid == null))
                    &&(_InvalidMechanism == null))
                    &&(_TemporaryAuthFailure == null)) {
                context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "incorrect-encoding");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                    context.text(_IncorrectEncoding, "IncorrectEncoding");
                } catch (java.lang.Exception e) {
                    net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            }
            else {
                if ((((((
                    ((_BadAuth == null)
                        &&(_NotAuthorized == null))
                        &&(_MechanismTooWeak == null))
                        &&(_IncorrectEncoding == null))
                        &&(_Aborted == null))
                        &&(_InvalidAuthzid!= null))
                        &&(_InvalidMechanism == null))
                        &&(_TemporaryAuthFailure == null)) {
                    context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "invalid-authzid");
                    context.endNamespaceDecls();
                    context.endAttributes();
                    try {
                        context.text(_InvalidAuthzid, "InvalidAuthzid");
                    } catch (java.lang.Exception e) {
                        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                    }
                    context.endElement();
                }
                else {
                    if ((((((
                        ((_BadAuth == null)
                            &&(_NotAuthorized == null))
                            &&(_MechanismTooWeak == null))
                            &&(_IncorrectEncoding == null))
                            &&(_Aborted == null))
                            &&(_InvalidAuthzid == null))
                            &&(_InvalidMechanism!= null))
                            &&(_TemporaryAuthFailure == null)) {
                        context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "invalid-mechanism");
                        context.endNamespaceDecls();
                        context.endAttributes();
                        try {
                            context.text(_InvalidMechanism, "InvalidMechanism");
                        } catch (java.lang.Exception e) {
                            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                        }
                        context.endElement();
                    }
                    else {
                        if ((((((
                            ((_BadAuth == null)
                                &&(_NotAuthorized == null))
                                &&(_MechanismTooWeak!= null))
                                &&(_IncorrectEncoding == null))
                                &&(_Aborted == null))
                                &&(_InvalidAuthzid == null))
                                &&(_InvalidMechanism == null))
                                &&(_TemporaryAuthFailure == null)) {
                            context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "mechanism-too-weak");
                            context.endNamespaceDecls();
                            context.endAttributes();
                            try {
                                context.text(_MechanismTooWeak, "MechanismTooWeak");
                            } catch (java.lang.Exception e) {
                                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                            }
                            context.endElement();
                        }
                        else {
                            if ((((((
                                ((_BadAuth == null)
                                    &&(_NotAuthorized!= null))
                                    &&(_MechanismTooWeak == null))
                                    &&(_IncorrectEncoding == null))
                                    &&(_Aborted == null))
                                    &&(_InvalidAuthzid == null))
                                    &&(_InvalidMechanism == null))
                                    &&(_TemporaryAuthFailure == null)) {
                                context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "not-authorized");
                                context.endNamespaceDecls();
                                context.endAttributes();
                                try {
                                    context.text(_NotAuthorized, "NotAuthorized");
                                } catch (java.lang.Exception e) {
                                    net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                }
                                context.endElement();
                            }
                            else {
                                if ((((((
                                    ((_BadAuth == null)
                                        &&(_NotAuthorized == null))
                                        &&(_MechanismTooWeak == null))
                                        &&(_IncorrectEncoding == null))
                                        &&(_Aborted == null))
                                        &&(_InvalidAuthzid == null))
                                        &&(_InvalidMechanism == null))
                                        &&(_TemporaryAuthFailure!= null)) {
                                    context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "temporary-auth-failure");
                                    context.endNamespaceDecls();
                                    context.endAttributes();
                                    try {
                                        context.text(_TemporaryAuthFailure, "TemporaryAuthFailure");
                                    } catch (java.lang.Exception e) {
                                        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                    }
                                    context.endElement();
                                }
                                else {
                                    // bad-auth is tested last; if this test also fails, no branch
                                    // has matched and the method returns having written nothing.
                                    if ((((((
                                        ((_BadAuth!= null)
                                            &&(_NotAuthorized == null))
                                            &&(_MechanismTooWeak == null))
                                            &&(_IncorrectEncoding == null))
                                            &&(_Aborted == null))
                                            &&(_InvalidAuthzid == null))
                                            &&(_InvalidMechanism == null))
                                            &&(_TemporaryAuthFailure == null)) {
                                        context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "bad-auth");
                                        context.endNamespaceDecls();
                                        context.endAttributes();
                                        try {
                                            context.text(_BadAuth, "BadAuth");
                                        } catch (java.lang.Exception e) {
                                            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                        }
                                        context.endElement();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This type has no attributes of its own, so nothing is written here; the child chosen in
     * serializeBody is the whole content.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * No namespace URIs are declared here either; the sasl namespace reaches the output through
     * the startElement calls in serializeBody.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Reports SaslfailureType as the interface this object implements.
     */
    public java.lang.Class getPrimaryInterface() {
        return (SaslfailureType.class);
    }

    static private com.sun.msv.grammar.Grammar schemaFragment;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized once, on the first call from any instance, and kept in the
        // static field; each call still returns a new REDocumentDeclaration over that shared
        // grammar.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                ""
            );
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // State machine: state 0 expects one child element, even states read its text,
    // odd states wait for its end tag, state 3 hands control back to the parent.
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "------------------");
        }

        /**
         * Runs the public constructor first and only then overrides the state, so a handler can
         * start mid-element; for example, state 4 would expect the text of aborted next.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing SaslfailureTypeImpl, the object whose fields this handler fills.
         */
        public java.lang.Object owner() {
            return SaslfailureTypeImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // The state is copied into __context__ so that a fall-through from 0 to 3 inside one
            // call is caught by the later check in the same call.
            int __context__ = state;
            if (__context__ == 0) {
                // Names are compared with ==, which matches only when the context delivers the
                // same interned String instances as these literals. Each recognised child pushes
                // its attributes and jumps to the state that waits for its text: aborted 4,
                // incorrect-encoding 12, invalid-authzid 6, invalid-mechanism 16,
                // mechanism-too-weak 8, not-authorized 14, temporary-auth-failure 10, bad-auth 1.
                if (("aborted" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 4;
                    return ;
                }
                if (("incorrect-encoding" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 12;
                    return ;
                }
                if (("invalid-authzid" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 6;
                    return ;
                }
                if (("invalid-mechanism" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 16;
                    return ;
                }
                if (("mechanism-too-weak" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 8;
                    return ;
                }
                if (("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 14;
                    return ;
                }
                if (("temporary-auth-failure" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 10;
                    return ;
                }
                if (("bad-auth" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                // Any other element at state 0 means this type has nothing to read; moving to 3
                // lets the next check pass the event to the parent handler.
                state = 3;
                __context__ = 3;
            }
            // Once in state 3, whether after a child's end tag or by falling through, every
            // further start tag goes back to the parent, so at most one failure child is read per
            // handler.
            if (__context__ == 3) {
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            // Any other state paired with a start tag, such as a nested element inside aborted, is
            // left to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int __context__ = state;
            // An end tag at state 0 means no child was present, so control goes straight to the
            // parent through the state 3 check below.
            if (__context__ == 0) {
                state = 3;
                __context__ = 3;
            }
            // bad-auth waits for its end tag in state 2 because its text state is 1; the other
            // seven wait in the odd state one above their text state.
            if (__context__ == 2) {
                if (("bad-auth" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    // Pops the attributes pushed when the child opened, keeping pushes and pops
                    // paired, then moves to state 3.
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            if (__context__ == 3) {
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            }
            if (__context__ == 5) {
                if (("aborted" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            if (__context__ == 7) {
                if (("invalid-authzid" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            if (__context__ == 9) {
                if (("mechanism-too-weak" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            if (__context__ == 11) {
                if (("temporary-auth-failure" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            if (__context__ == 13) {
                if (("incorrect-encoding" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            if (__context__ == 15) {
                if (("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            if (__context__ == 17) {
                if (("invalid-mechanism" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            // An end tag that matches no waiting state, for example one whose name differs from
            // the open child, falls through to the base class.
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int __context__ = state;
            // Attribute events at state 0 are never taken by this type; as with an empty body,
            // they move to state 3 and are handed to the parent.
            if (__context__ == 0) {
                state = 3;
                __context__ = 3;
            }
            if (__context__ == 3) {
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int __context__ = state;
            // The end of an attribute follows the same rule and is forwarded to the parent.
            if (__context__ == 0) {
                state = 3;
                __context__ = 3;
            }
            if (__context__ == 3) {
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int __context__ = state;
            try {
                // Text at state 0 also ends this type's part and goes to the parent, since text is
                // only accepted inside a recognised child.
                if (__context__ == 0) {
                    state = 3;
                    __context__ = 3;
                }
                // Each text state stores the value through its eatText helper and advances one
                // state to wait for the end tag. For example, aborted text arrives at 4, is stored
                // by eatText3 into _Aborted, and leaves the handler at 5.
                if (__context__ == 1) {
                    eatText4(value);
                    state = 2;
                    return ;
                }
                if (__context__ == 3) {
                    revertToParentFromText(value);
                    return ;
                }
                if (__context__ == 4) {
                    eatText3(value);
                    state = 5;
                    return ;
                }
                if (__context__ == 6) {
                    eatText6(value);
                    state = 7;
                    return ;
                }
                if (__context__ == 8) {
                    eatText2(value);
                    state = 9;
                    return ;
                }
                if (__context__ == 10) {
                    eatText1(value);
                    state = 11;
                    return ;
                }
                if (__context__ == 12) {
                    eatText7(value);
                    state = 13;
                    return ;
                }
                if (__context__ == 14) {
                    eatText8(value);
                    state = 15;
                    return ;
                }
                if (__context__ == 16) {
                    eatText5(value);
                    state = 17;
                    return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException from any branch, including the revert to the parent, is
                // handed to handleUnexpectedTextException together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * The eatText helpers store the text as-is, with no trimming or type conversion. Their
         * numbering does not follow the field order: eatText1 fills _TemporaryAuthFailure, reached
         * from state 10.
         */
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _TemporaryAuthFailure = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * eatText2 fills _MechanismTooWeak and is reached from state 8.
         */
        private void eatText2(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _MechanismTooWeak = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Aborted = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * eatText4 fills _BadAuth and is the only helper reached from an odd state, 1.
         */
        private void eatText4(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _BadAuth = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * eatText5 fills _InvalidMechanism and is reached from state 16.
         */
        private void eatText5(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _InvalidMechanism = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText6(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _InvalidAuthzid = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText7(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _IncorrectEncoding = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * eatText8 fills _NotAuthorized and is reached from state 14; afterwards only the
         * not-authorized end tag moves the handler on.
         */
        private void eatText8(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _NotAuthorized = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
