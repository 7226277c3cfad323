/*
 * Holds a result-notification response and converts it to and from XML. The response has a code, a
 * push id, an optional description and one address. serializeBody writes it as a
 * resultnotification-response element in no namespace: code, push-id and desc become attributes
 * and the address becomes a child, and the address gets its own namespace, attribute and body
 * passes. The nested Unmarshaller rebuilds it from SAX-style events using an integer state
 * machine. That machine takes the three attributes in a fixed order from the pushed attribute set,
 * hands the address element to a spawned child handler, then returns control to its parent.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

/**
 * Java content class for resultnotification-response element declaration.
 */
public class ResultnotificationResponseImpl implements com.sun.xml.bind.JAXBObject, net.rim.protocol.pap.pap20.ResultnotificationResponse, UnmarshallableObject, XMLSerializable, ValidatableObject, com.sun.xml.bind.RIElement
{

    /**
     * Code attribute value; serializeBody writes it on every call, and storeCode fills it during
     * unmarshalling.
     */
    public java.lang.String code;
    public java.lang.String pushId;
    /**
     * Optional description; serializeBody writes the desc attribute only when this is non-null,
     * and the unmarshaller leaves it untouched when the input has no desc.
     */
    public java.lang.String desc;
    /**
     * The single child address; the unmarshaller assigns it the AddressImpl spawned for the
     * address element, and serializeBody passes it to all three child passes.
     */
    public net.rim.protocol.pap.pap20.Address address;
    public final static java.lang.Class jaxbVersion = JAXBVersion.class;

    private static final java.lang.Class responseInterface() {
        return net.rim.protocol.pap.pap20.ResultnotificationResponse.class;
    }

    /**
     * An empty namespace URI puts the element in no namespace, matching the "" URI that
     * serializeBody and the unmarshaller test against.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "resultnotification-response";
    }

    public java.lang.String getPushId() {
        return pushId;
    }

    public void setPushId(java.lang.String value) {
        pushId = value;
    }

    public net.rim.protocol.pap.pap20.Address getAddress() {
        return address;
    }

    public void setAddress(net.rim.protocol.pap.pap20.Address value) {
        address = value;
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

    /**
     * Each call builds a new handler bound to this instance, so unmarshalled values are written
     * straight into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ResultnotificationResponseImpl.Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The address is visited three times because its namespace declarations, its attributes
        // and its content must each be emitted in the matching phase of this element: before
        // endNamespaceDecls, before endAttributes, and before endElement.
        context.startElement("", "resultnotification-response");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject)(this.address)), "Address");
        context.endNamespaceDecls();
        context.startAttribute("", "code");
        try {
            // Any exception from printing the value goes to Util.handlePrintConversionException
            // rather than straight out of this method.
            context.text(this.code, "Code");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "push-id");
        try {
            context.text(this.pushId, "PushId");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // desc is the only optional attribute: a null value omits it entirely, whereas code and
        // push-id are started on every call.
        if (this.desc!= null) {
            context.startAttribute("", "desc");
            try {
                context.text(this.desc, "Desc");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject)(this.address)), "Address");
        context.endAttributes();
        context.childAsBody(((com.sun.xml.bind.JAXBObject)(this.address)), "Address");
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.pap.pap20.ResultnotificationResponse.class;
    }

    // for run time validation
    private static com.sun.msv.grammar.Grammar schemaGrammar = null;

    /**
     * The grammar is deserialized by the first call that finds the static field null and reused
     * afterwards; each call still returns a new REDocumentDeclaration wrapping it.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaGrammar == null) {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

    /**
     * Rebuilds the object from parse events. State 0 waits for the root element. States 1, 4 and 7
     * pull code, push-id and desc from the attribute set pushed on entry. States 2-3, 5-6 and 8-9
     * handle those attributes when they arrive as separate attribute events with text. State 10
     * expects the address element, state 11 waits for the root's end tag, and state 12 hands every
     * further event back to the parent.
     */
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.protocol.pap.pap20.impl.ResultnotificationResponseImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "-------------");
            this.impl = impl;
        }

        /**
         * Lets a caller resume this handler at a chosen state instead of the one the base
         * constructor sets.
         */
        public Unmarshaller(net.rim.protocol.pap.pap20.impl.ResultnotificationResponseImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(impl, context);
            state = startState;
        }

        public java.lang.Object owner() {
            return impl;
        }

        /**
         * Example: for a root with code="c", push-id="p" and one address child, the root start tag
         * moves 0 to 1. The address start tag then loops 1 to 4 to 7 to 10, eating code and
         * push-id and skipping the absent desc. It is finally spawned as the address child, which
         * returns control in state 11.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            L_out:
            do {
                switch (state) {
                    case  1:
                        // Attributes are consumed in a fixed order: if code is absent, no later
                        // attribute is tried and the event goes to the base handler after the
                        // loop.
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            storeCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue L_out;
                        }
                        break L_out;
                    case  10:
                        // The == tests compare string identity, so they match only when the caller
                        // passes the same String instances as these literals.
                        if (("address" == ___local)&&("" == ___uri)) {
                            // The AddressImpl child handles the address subtree and returns
                            // control in state 11, which then accepts only the root's end tag.
                            this.impl.address = ((net.rim.protocol.pap.pap20.impl.AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class), 11, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break L_out;
                    case  7:
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            // desc is optional: with or without it the handler moves to 10 and
                            // re-runs the switch, so the same event can be matched as the address
                            // element.
                            storeDesc(context.eatAttribute(attIdx));
                            state = 10;
                            continue L_out;
                        } else {
                            state = 10;
                            continue L_out;
                        }
                    case  4:
                        attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            storePushId(context.eatAttribute(attIdx));
                            state = 7;
                            continue L_out;
                        }
                        break L_out;
                    case  0:
                        if (("resultnotification-response" == ___local)&&("" == ___uri)) {
                            // The attributes are saved in the context rather than read here; later
                            // states eat them one by one, and leaveElement pops them when the root
                            // closes.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break L_out;
                    case  12:
                        // State 12 means this element is complete, so the event belongs to the
                        // parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            } while (true);
            // Reached for any event the current state cannot accept; handling it is left to
            // AbstractUnmarshallingEventHandlerImpl.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * The attribute-eating states repeat here so the attributes are still stored if an end tag
         * arrives first. State 10 has no end-tag transition, though, so the root reaches state 11
         * only after the address child has been read.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            L_out:
            do {
                switch (state) {
                    case  11:
                        if (("resultnotification-response" == ___local)&&("" == ___uri)) {
                            // Pops the attribute set pushed on entry, keeping the context's
                            // attribute stack balanced for the parent.
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break L_out;
                    case  10:
                        break L_out;
                    case  1:
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            storeCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue L_out;
                        }
                        break L_out;
                    case  7:
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            storeDesc(context.eatAttribute(attIdx));
                            state = 10;
                            continue L_out;
                        } else {
                            state = 10;
                            continue L_out;
                        }
                    case  4:
                        attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            storePushId(context.eatAttribute(attIdx));
                            state = 7;
                            continue L_out;
                        }
                        break L_out;
                    case  12:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Serves attributes delivered as separate events: entering code, push-id or desc moves to
         * 2, 5 or 8. handleText then stores the value, and leaveAttribute advances to 4, 7 or 10.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            L_out:
            do {
                switch (state) {
                    case  7:
                        if (("desc" == ___local)&&("" == ___uri)) {
                            state = 8;
                            return ;
                        }
                        // At state 7 any attribute other than desc means desc is absent, so the
                        // handler moves to 10 and re-evaluates the event there.
                        state = 10;
                        continue L_out;
                    case  10:
                        break L_out;
                    case  1:
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        break L_out;
                    case  4:
                        if (("push-id" == ___local)&&("" == ___uri)) {
                            state = 5;
                            return ;
                        }
                        break L_out;
                    case  12:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            L_out:
            do {
                switch (state) {
                    case  4:
                        attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            storePushId(context.eatAttribute(attIdx));
                            state = 7;
                            continue L_out;
                        }
                        break L_out;
                    case  10:
                        break L_out;
                    case  1:
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            storeCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue L_out;
                        }
                        break L_out;
                    // States 3, 6 and 9 accept only the end of the attribute whose text was just
                    // stored; a matching name advances to the next attribute's state.
                    case  9:
                        if (("desc" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        break L_out;
                    case  3:
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break L_out;
                    case  6:
                        if (("push-id" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        break L_out;
                    case  7:
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            storeDesc(context.eatAttribute(attIdx));
                            state = 10;
                            continue L_out;
                        } else {
                            state = 10;
                            continue L_out;
                        }
                    case  12:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text drives the value states 2, 5 and 8. In states 1, 4 and 7 it first eats any pushed
         * attributes. In states 1 and 4 a missing attribute simply ends the call instead of
         * reaching the base class.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                int attIdx;
                L_out:
                do {
                    switch (state) {
                        case  8:
                            storeDesc(value);
                            state = 9;
                            return ;
                        case  4:
                            attIdx = context.getAttribute("", "push-id");
                            if (attIdx >= 0) {
                                storePushId(context.eatAttribute(attIdx));
                                state = 7;
                                continue L_out;
                            }
                            return ;
                        case  1:
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                storeCode(context.eatAttribute(attIdx));
                                state = 4;
                                continue L_out;
                            }
                            return ;
                        case  2:
                            storeCode(value);
                            state = 3;
                            return ;
                        case  5:
                            storePushId(value);
                            state = 6;
                            return ;
                        case  12:
                            revertToParentFromText(value);
                            return ;
                        case  7:
                            attIdx = context.getAttribute("", "desc");
                            if (attIdx >= 0) {
                                storeDesc(context.eatAttribute(attIdx));
                                state = 10;
                                continue L_out;
                            } else {
                                state = 10;
                                continue L_out;
                            }
                    }
                    // Text in any state without a case, such as 10 or 11, is dropped without
                    // error.
                    return ;
                } while (true);
            } catch (java.lang.RuntimeException e) {
                // RuntimeExceptions raised while storing or switching states are reported with the
                // text that caused them.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Applies the XML Schema whitespace replace rule: each tab, line feed or carriage return
         * becomes a space, with no trimming or collapsing, so a tab between two words becomes one
         * space. Any exception goes to handleParseConversionException.
         */
        private void storeCode(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                this.impl.code = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same whitespace handling and error routing as storeCode, applied to the push-id value.
         */
        private void storePushId(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                this.impl.pushId = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void storeDesc(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                this.impl.desc = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The object being filled; set by the constructor and returned by owner().
         */
        protected net.rim.protocol.pap.pap20.impl.ResultnotificationResponseImpl impl;
    }

}
