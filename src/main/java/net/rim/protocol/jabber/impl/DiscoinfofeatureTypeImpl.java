/*
 * Maps one feature element, a text value plus an unqualified "var" attribute, between XML and two
 * string fields. Writing goes through serializeAttributes, which emits var, and serializeBody,
 * which emits the value as text. Reading goes through the nested Unmarshaller: createUnmarshaller
 * binds it to this instance, and each parser event moves it through states 0 to 4. It fills _Var
 * first and then _Value. Once in state 4 it returns every later event to the parent handler.
 * Validation builds on a grammar that is parsed once and shared by all instances.
 */
package net.rim.protocol.jabber.impl;

public class DiscoinfofeatureTypeImpl
    implements net.rim.protocol.jabber.DiscoinfofeatureType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Text content of the element, filled by eatValue during unmarshalling and written back by
     * serializeBody.
     */
    protected String _Value;
    /**
     * Value of the "var" attribute in the empty namespace, filled by eatVar and written by
     * serializeAttributes.
     */
    protected String _Var;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Static, so one parsed grammar is shared by every instance once createRawValidator has built
     * it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.DiscoinfofeatureType.class);
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    public String getVar() {
        return _Var;
    }

    public void setVar(String value) {
        _Var = value;
    }

    /**
     * Each call returns a fresh handler tied to this object, so the values it reads land in this
     * instance's fields.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.DiscoinfofeatureTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        try {
            // Any exception raised while writing the text goes to handlePrintConversionException
            // together with this object, instead of escaping directly.
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The empty URI keeps the attribute unqualified, which matches what the Unmarshaller looks
        // up with getAttribute("", "var").
        context.startAttribute("", "var");
        try {
            context.text(_Var, "Var");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * Declares no namespace URIs; the only attribute written uses the empty namespace.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.DiscoinfofeatureType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is parsed on the first call only; later calls wrap the cached grammar in a
        // new REDocumentDeclaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(//NOI18N
"");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 waits for var, 1 expects the var text, 2 waits for the end of the attribute, 3
     * expects the element text, 4 is done and hands events to the parent.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, //NOI18N
"-----");
        }

        /**
         * Lets a caller resume parsing at a chosen state instead of 0.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            // Enclosing instance, so callers can reach the object being filled.
            return net.rim.protocol.jabber.impl.DiscoinfofeatureTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            // The loop lets a state change in case 0 be dispatched again; a break leaves the event
            // to the superclass handler.
            while (true) {
                switch (state) {
                    case  4 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  0 :
                        // Takes var straight from the element's attribute list when it is present.
                        // It then jumps to state 3, and the loop reruns, but with state 3 not
                        // handled here the event goes to the superclass.
                        attIdx = context.getAttribute("", "var");
                        if (attIdx >= 0) {
                            eatVar(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatVar(String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Var = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  4 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  0 :
                        attIdx = context.getAttribute("", "var");
                        if (attIdx >= 0) {
                            eatVar(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  4 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    // Reaching the var attribute as its own event moves to state 1, so the next
                    // text is read as the attribute's value.
                    if (("var" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        // End of the var attribute: the element text comes next.
                        if (("var" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "var");
                        if (attIdx >= 0) {
                            eatVar(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        // Text after var becomes the element value, and parsing ends in state 4.
                        case  3 :
                            eatValue(value);
                            state = 4;
                            return ;
                        // Text inside the var attribute event fills _Var; state 2 then waits for
                        // leaveAttribute.
                        case  1 :
                            eatVar(value);
                            state = 2;
                            return ;
                        // Once parsing is done, further text belongs to the enclosing element's
                        // handler.
                        case  4 :
                            revertToParentFromText(value);
                            return ;
                        case  0 :
                            // For <feature var="x">hi</feature> starting in state 0: the attribute
                            // lookup eats "x" into _Var and sets state 3. The loop then reruns,
                            // case 3 stores "hi" into _Value, and the state becomes 4.
                            attIdx = context.getAttribute("", "var");
                            if (attIdx >= 0) {
                                eatVar(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            break;
                    }
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures while handling text are routed through
                // handleUnexpectedTextException together with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatValue(String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Stores the string as given, with no type conversion applied.
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
