/*
 * Converts a response-result XML element, with a required code attribute and an optional desc
 * attribute, to and from an object holding two public String fields. serializeBody writes the
 * element from those fields. The nested Unmarshaller is a state machine that the unmarshalling
 * runtime feeds with SAX-style events; it writes parsed values straight into the fields of the
 * instance that created it through createUnmarshaller. createRawValidator supplies a validator
 * whose grammar is built once and kept in a static field shared by all instances.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class ResponseResultImpl implements net.rim.protocol.pap.pap20.ResponseResult, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Required: serializeBody always starts a code attribute, and the unmarshaller cannot leave
     * state 1 until it has read one.
     */
    public java.lang.String code;
    /**
     * Optional: serializeBody skips desc when it is null, and an absent desc attribute leaves this
     * field as it was.
     */
    public java.lang.String desc;
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;

    private static final java.lang.Class responseResultClass() {
        return net.rim.protocol.pap.pap20.ResponseResult.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "response-result";
    }

    public java.lang.String getCode() {
        return code;
    }

    public void setCode(java.lang.String value) {
        code = value;
    }

    public java.lang.String getDesc() {
        return desc;
    }

    public void setDesc(java.lang.String value) {
        desc = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.pap.pap20.impl.ResponseResultImpl.Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Calls run in the order startElement, endNamespaceDecls, attributes, endAttributes,
        // endElement, so a new attribute belongs between endNamespaceDecls and endAttributes. If
        // code is "12" and desc is null, the result is one response-result element carrying only
        // code="12". A conversion failure is handed to Util.handlePrintConversionException with
        // this object instead of being thrown here.
        context.startElement("", "response-result");
        context.endNamespaceDecls();
        context.startAttribute("", "code");
        try {
            context.text(code, "Code");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (desc != null) {
            context.startAttribute("", "desc");
            try {
                context.text(desc, "Desc");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        context.endElement();
    }

    /**
     * This hook and serializeURIs are empty because serializeBody writes the start tag, the
     * attributes and the end tag itself.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.pap.pap20.ResponseResult.class;
    }

    /**
     * The grammar is built on the first call and cached in the static field below. Every later
     * call reuses it and wraps it in a new REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if ( grammar == null )
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    private static Grammar grammar = null;

    /**
     * Runs on the int state inherited from the base handler. 0 waits for the start tag. 1 needs
     * code, and 2 and 3 sit inside a code attribute event, before and after its text. 4 looks for
     * the optional desc, and 5 and 6 sit inside a desc attribute event. 7 waits for the end tag. 8
     * hands every later event back to the parent.
     */
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
        private final net.rim.protocol.pap.pap20.impl.ResponseResultImpl outer;

        public Unmarshaller(net.rim.protocol.pap.pap20.impl.ResponseResultImpl outer, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "---------");
            this.outer = outer;
        }

        /**
         * Lets a caller resume at a given state, for example 4 to begin at the desc step. The
         * two-argument constructor runs first, then state is overwritten.
         */
        public Unmarshaller(net.rim.protocol.pap.pap20.impl.ResponseResultImpl outer, net.rim.utility.jaxbruntime.UnmarshallingContext context, int start) {
            this (outer, context);
            this.state = start;
        }

        public java.lang.Object owner() {
            return outer;
        }

        /**
         * Each event first drains the attribute set pushed in state 0. In state 1 a code attribute
         * is eaten and stored, moving to 4. State 4 stores desc if present and moves to 7 either
         * way, and the loop re-runs the switch after each move. A nested start tag reaching state
         * 7, or state 1 with no code, goes to the base-class enterElement, because no case here
         * accepts a child element.
         */
        @Override
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            L: do {
                switch (state) {
                    case  0 :
                        // == compares references, so a match needs the incoming name and URI to be
                        // the very String instances equal to these literals.
                        if (("response-result" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        break;
                    case  8 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    case  1 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            readCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue L;
                        }
                        break;
                    case  4 :
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            readDesc(context.eatAttribute(attIdx));
                            state = 7;
                            continue L;
                        }
                        // With no desc attribute the machine still advances to 7, and outer.desc
                        // keeps whatever value it had.
                        state = 7;
                        continue L;
                }
                break;
            } while (true);
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        // Stores the whitespace-normalized value of the "code" attribute.
        private void readCode(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // replace turns tabs and line breaks into spaces without trimming, so "a\tb" is
                // stored as "a b". If it throws, outer.code keeps its earlier value and the
                // failure goes to handleParseConversionException.
                outer.code = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        // Stores the whitespace-normalized value of the "desc" attribute.
        private void readDesc(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                outer.desc = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Trace for <response-result code="12"/>: enterElement in state 0 pushes the attributes
         * and moves to 1. The end tag then arrives in 1, code is eaten and stored, and 4 finds no
         * desc and moves to 7. State 7 matches the tag, pops the attributes and moves to 8.
         */
        @Override
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            L: do {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            readCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue L;
                        }
                        break;
                    case  7 :
                        if (("response-result" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 8;
                            return;
                        }
                        break;
                    case  8 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    case  4 :
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            readDesc(context.eatAttribute(attIdx));
                            state = 7;
                            continue L;
                        }
                        state = 7;
                        continue L;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles attributes delivered as separate events rather than read from the pushed set.
         * code in state 1 moves to 2, and desc in state 4 moves to 5. Any other name in state 4
         * skips desc by moving to 7 and re-running the switch; 7 has no case here, so the event
         * reaches the base-class enterAttribute.
         */
        @Override
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            L: do {
                switch (state) {
                    case  8 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    case  1 :
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return;
                        }
                        break;
                    case  4 :
                        if (("desc" == ___local)&&("" == ___uri)) {
                            state = 5;
                        } else {
                            state = 7;
                            continue L;
                        }
                        return;
                }
                break;
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Closes the attribute opened in enterAttribute: 3 moves to 4 after code, and 6 moves to 7
         * after desc. States 1 and 4 repeat the pushed-set lookup, so a leave event can still
         * advance the machine.
         */
        @Override
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            L: do {
                switch (state) {
                    case  8 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  3 :
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        break;
                    case  6 :
                        if (("desc" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return;
                        }
                        break;
                    case  1 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            readCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue L;
                        }
                        break;
                    case  4 :
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            readDesc(context.eatAttribute(attIdx));
                            state = 7;
                            continue L;
                        }
                        state = 7;
                        continue L;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in 2 or 5 is the value of the open code or desc attribute, stored before moving to
         * 3 or 6. In 1 and 4 the pushed-set lookup runs and the loop retries. Text reaching 0, 3,
         * 6 or 7 exits through default and is dropped, as is text in 1 with no code pushed. A
         * RuntimeException goes to handleUnexpectedTextException along with the text.
         */
        @Override
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                int attIdx;
                L: do {
                    switch (state) {
                        case  8 :
                            revertToParentFromText(value);
                            return;
                        case  2 :
                            readCode(value);
                            state = 3;
                            return;
                        case  5 :
                            readDesc(value);
                            state = 6;
                            return;
                        case  1 :
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                readCode(context.eatAttribute(attIdx));
                                state = 4;
                                break;
                            }
                            return;
                        case  4 :
                            attIdx = context.getAttribute("", "desc");
                            if (attIdx >= 0) {
                                readDesc(context.eatAttribute(attIdx));
                                state = 7;
                                break;
                            }
                            state = 7;
                            break;
                        default :
                            break L;
                    }
                } while (true);
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
