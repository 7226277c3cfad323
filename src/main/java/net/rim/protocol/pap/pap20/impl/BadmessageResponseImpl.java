/*
 * Holds one badmessage-response element's three string attributes (code, bad-message-fragment and
 * desc), writes them back out as XML, and fills them in from SAX events through the nested
 * Unmarshaller. serializeBody always writes code but writes the other two only when they are
 * non-null. createUnmarshaller ties a new Unmarshaller to this object, and that machine writes
 * straight into the public fields. It moves from state 0 (start tag) through code, the optional
 * fragment and the optional desc to state 10 (end tag), then to state 11, where every later event
 * goes back to the parent handler. createRawValidator builds a static grammar on first use and
 * shares it across all instances.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap20.BadmessageResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class BadmessageResponseImpl implements BadmessageResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * The Unmarshaller assigns these public fields directly, and serializeBody treats null in
     * badMessageFragment or desc as an absent attribute.
     */
    public String badMessageFragment;
    public String code;
    public String desc;
    /**
     * Stays null until the first createRawValidator call, which fills it; every later validator
     * reuses it.
     */
    private static Grammar grammar = null;
    public final static java.lang.Class jaxbVersionClass = (net.rim.protocol.pap.pap20.impl.JAXBVersion.class);

    private static final Class primaryInterfaceClass() {
        return (BadmessageResponse.class);
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "badmessage-response";
    }

    public String getBadMessageFragment() {
        return badMessageFragment;
    }

    public void setBadMessageFragment(String value) {
        badMessageFragment = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        code = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        desc = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

        context.startElement("", "badmessage-response");
        context.endNamespaceDecls();
        // code is written with no null check, unlike the two optional attributes below.
        context.startAttribute("", "code");
        try {
            context.text(this.code, "Code");
        } catch (java.lang.Exception e) {
            // A failed conversion is passed to the runtime's handler, and serialization then goes
            // on to endAttribute, so the attribute is still closed.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Optional attributes are skipped when null; the output order is code,
        // bad-message-fragment, desc.
        if (this.badMessageFragment != null) {
            context.startAttribute("", "bad-message-fragment");
            try {
                context.text(this.badMessageFragment, "BadMessageFragment");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (this.desc != null) {
            context.startAttribute("", "desc");
            try {
                context.text(this.desc, "Desc");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        context.endElement();
    }

    /**
     * All attributes are written inside serializeBody, so nothing is added here.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

    }

    public Class getPrimaryInterface() {
        return (BadmessageResponse.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Built on the first call and cached in the static field; later calls only wrap the cached
        // grammar in a new declaration.
        if (grammar == null) {
            grammar = (com.sun.xml.bind.validator.SchemaDeserializer.deserialize(""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    // Unmarshals a badmessage-response element as a state machine driven by SAX events.
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled; owner() returns it to the runtime.
         */
        public final BadmessageResponseImpl impl;

        public Unmarshaller(BadmessageResponseImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "------------");
            this.impl = impl;
        }

        /**
         * Lets a caller start the machine at a given state rather than at the start tag.
         */
        public Unmarshaller(BadmessageResponseImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(impl, context);
            state = startState;
        }

        public Object owner() {
            return (impl);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            // continue BADSTATE re-runs the switch, so one event can pass through several states;
            // a break leaves the switch and hands the event to the superclass's default handling.
            BADSTATE:
            while (true) {
                switch (state) {
                    case  0 :
                        // == compares references, so this matches only when the parser passes
                        // interned names, as the literals are.
                        if ((("badmessage-response" == ___local)&&("" == ___uri))) {
                            // The tag's attributes are pushed so that states 1, 4 and 7 can look
                            // them up by name; leaveElement pops them in state 10.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break ;
                    case  11 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // code is required: when it is missing, the event goes to the superclass
                    // instead of advancing.
                    case  1 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            assignCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue BADSTATE;
                        }
                        break ;
                    // bad-message-fragment is optional, so both branches go to state 7. For
                    // example, with code="1" and desc="x", state 1 eats code and goes to 4, finds
                    // no fragment and goes to 7, eats desc and goes to 10. State 10 has no case
                    // here, so a child element reaches super.enterElement.
                    case  4 :
                        attIdx = context.getAttribute("", "bad-message-fragment");
                        if (attIdx >= 0) {
                            assignBadMessageFragment(context.eatAttribute(attIdx));
                            state = 7;
                            continue BADSTATE;
                        } else {
                            state = 7;
                            continue BADSTATE;
                        }
                    case  7 :
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            assignDesc(context.eatAttribute(attIdx));
                            state = 10;
                            continue BADSTATE;
                        } else {
                            state = 10;
                            continue BADSTATE;
                        }
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Applies XML whitespace replacement, turning each tab or line break into a space, and
         * sends any failure to handleParseConversionException rather than throwing it.
         */
        private void assignCode(String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.code = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignBadMessageFragment(String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.badMessageFragment = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignDesc(String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.desc = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * For an element with no children, the end tag can arrive in state 1; the chained
         * transitions then eat code, fragment and desc from the pushed attributes and reach state
         * 10 on this same event.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            BADSTATE:
            while (true) {
                switch (state) {
                    case  11 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            assignCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue BADSTATE;
                        }
                        break ;
                    case  4 :
                        attIdx = context.getAttribute("", "bad-message-fragment");
                        if (attIdx >= 0) {
                            assignBadMessageFragment(context.eatAttribute(attIdx));
                            state = 7;
                            continue BADSTATE;
                        } else {
                            state = 7;
                            continue BADSTATE;
                        }
                    case  7 :
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            assignDesc(context.eatAttribute(attIdx));
                            state = 10;
                            continue BADSTATE;
                        } else {
                            state = 10;
                            continue BADSTATE;
                        }
                    // Only the matching end tag closes the element. It pops the attributes pushed
                    // on entry before moving to 11, so the parent's attribute frame is back in
                    // place when control reverts.
                    case  10 :
                        if ((("badmessage-response" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 11;
                            return ;
                        }
                        break ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Drives attribute reading when attributes arrive as events. In states 4 and 7, a name
         * that does not match skips the optional slot and re-runs the switch, but in state 1 an
         * attribute other than code goes to the superclass.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  7 :
                        if ((("desc" == ___local)&&("" == ___uri))) {
                            state = 8;
                            return ;
                        } else {
                            // State 10 has no case in this switch, so after the skip the attribute
                            // falls through to super.enterAttribute.
                            state = 10;
                            continue;
                        }
                    case  1 :
                        if ((("code" == ___local)&&("" == ___uri))) {
                            state = 2;
                            return ;
                        }
                        break ;
                    case  4 :
                        if ((("bad-message-fragment" == ___local)&&("" == ___uri))) {
                            state = 5;
                            return ;
                        } else {
                            state = 7;
                            continue;
                        }
                    case  11 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * States 3, 6 and 9 close the attribute whose text was just read and move to the next
         * slot. States 1, 4 and 7 instead try the pushed attributes, in the same way as in
         * enterElement.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            BADSTATE:
            while (true) {
                switch (state) {
                    case  7 :
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            assignDesc(context.eatAttribute(attIdx));
                            state = 10;
                            continue BADSTATE;
                        } else {
                            state = 10;
                            continue BADSTATE;
                        }
                    // Entered only after handleText stored desc in state 8.
                    case  9 :
                        if ((("desc" == ___local)&&("" == ___uri))) {
                            state = 10;
                            return ;
                        }
                        break ;
                    case  4 :
                        attIdx = context.getAttribute("", "bad-message-fragment");
                        if (attIdx >= 0) {
                            assignBadMessageFragment(context.eatAttribute(attIdx));
                            state = 7;
                            continue BADSTATE;
                        } else {
                            state = 7;
                            continue BADSTATE;
                        }
                    // Entered only after handleText stored the fragment in state 5.
                    case  6 :
                        if ((("bad-message-fragment" == ___local)&&("" == ___uri))) {
                            state = 7;
                            return ;
                        }
                        break ;
                    // Entered only after handleText stored code in state 2.
                    case  3 :
                        if ((("code" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        }
                        break ;
                    case  1 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            assignCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue BADSTATE;
                        }
                        break ;
                    case  11 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * States 2, 5 and 8 take the text as the value of code, fragment and desc, and then wait
         * in 3, 6 and 9 for leaveAttribute. States 1, 4 and 7 first try the pushed attributes.
         */
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            try {
                BADSTATE:
                while (true) {
                    switch (state) {
                        case  8 :
                            assignDesc(value);
                            state = 9;
                            return ;
                        case  11 :
                            revertToParentFromText(value);
                            return ;
                        case  2 :
                            assignCode(value);
                            state = 3;
                            return ;
                        case  4 :
                            attIdx = context.getAttribute("", "bad-message-fragment");
                            if (attIdx >= 0) {
                                assignBadMessageFragment(context.eatAttribute(attIdx));
                                state = 7;
                                continue BADSTATE;
                            } else {
                                state = 7;
                                continue BADSTATE;
                            }
                        case  7 :
                            attIdx = context.getAttribute("", "desc");
                            if (attIdx >= 0) {
                                assignDesc(context.eatAttribute(attIdx));
                                state = 10;
                                continue BADSTATE;
                            } else {
                                state = 10;
                                continue BADSTATE;
                            }
                        case  1 :
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                assignCode(context.eatAttribute(attIdx));
                                state = 4;
                                continue BADSTATE;
                            } else {
                                // Text that arrives in state 1 while code is missing is dropped,
                                // not passed on.
                                return ;
                            }
                        case  5 :
                            assignBadMessageFragment(value);
                            state = 6;
                            return ;
                    }
                    // Text in any state without a case, including 0, 3, 6, 9 and 10, leaves the
                    // loop and is ignored.
                    break;
                }
            } catch (RuntimeException e) {
                // A runtime exception raised by any state's handling is reported together with the
                // text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
