/*
 * Holds one status query result and converts it to and from XML. Its parts are a code, a message
 * state, optional event time and description, zero or more addresses and an optional
 * quality-of-service child. serializeBody writes the statusquery-result element in three passes
 * over the address list and the quality-of-service object, with the four attributes written
 * between the URI pass and the body pass. The nested Unmarshaller steps an integer state from 0 to
 * 16 through code, message-state, the optional event-time and desc, address children,
 * quality-of-service and finally the closing tag. Message-state text is stored only if one of the
 * nine static token datatypes accepts it; the other attribute texts are stored after whitespace
 * replacement.
 */
package net.rim.protocol.pap.pap20.impl;

import net.rim.protocol.pap.pap20.StatusqueryResult;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;

/**
 * Implementation of <CODE>StatusqueryResult</CODE>.
 */
public class StatusqueryResultImpl
    implements StatusqueryResult, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public static final java.lang.Class jaxbVersionClass = JAXBVersion.class;

    // Java representation of schema components
    public java.lang.String eventTime;
    /**
     * Null until getAddresses is first called; serializeBody treats null as no addresses, while
     * the unmarshaller appends each parsed AddressImpl here.
     */
    public com.sun.xml.bind.util.ListImpl addresses;
    /**
     * Always written as the message-state attribute. The unmarshaller only stores text that one of
     * the nine token datatypes accepts.
     */
    public java.lang.String messageState;
    /**
     * Always written as the code attribute, even when null.
     */
    public java.lang.String code;
    /**
     * Written as a single child only when non-null; the unmarshaller accepts at most one, and only
     * after all addresses.
     */
    public net.rim.protocol.pap.pap20.QualityOfService qualityOfService;
    /**
     * Like eventTime, optional: its attribute is left out of the output when the field is null.
     */
    public java.lang.String desc;

    // Java representation of schema components - /RIElement ------------------
    private static final Class statusqueryResultInterface()
    {
        return net.rim.protocol.pap.pap20.StatusqueryResult.class;
    }
    public java.lang.String ____jaxb_ri____getNamespaceURI() { return "";}
    public java.lang.String ____jaxb_ri____getLocalName() { return "statusquery-result";}

    // Java to XML transformation - Property accessors ------------------------
    
    public java.lang.String getEventTime()
    {
        return eventTime;
    }

    public void setEventTime(java.lang.String value)
    {
        eventTime = value;
    }

    /**
     * Creates the backing list on first use, so callers and the unmarshaller always see one
     * non-null list; getAddress returns this same instance.
     */
    public com.sun.xml.bind.util.ListImpl getAddresses()
    {
        if (addresses == null) {
            addresses = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return addresses;
    }
    
    public java.util.List getAddress()
    {
        return getAddresses();
    }
    
    public java.lang.String getMessageState()
    {
        return messageState;
    }

    public void setMessageState(java.lang.String value)
    {
        messageState = value;
    }

    public java.lang.String getCode()
    {
        return code;
    }

    public void setCode(java.lang.String value)
    {
        code = value;
    }

    public net.rim.protocol.pap.pap20.QualityOfService getQualityOfService()
    {
        return qualityOfService;
    }

    public void setQualityOfService(net.rim.protocol.pap.pap20.QualityOfService value)
    {
        qualityOfService = value;
    }

    public java.lang.String getDesc()
    {
        return desc;
    }

    public void setDesc(java.lang.String value)
    {
        desc = value;
    }

    
    // Java to XML transformation - /Serializable -----------------------------
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext $context)
    {
        // Each call builds a fresh Unmarshaller in state 0 that fills in this object.
        return new Unmarshaller(this, $context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer $context)
        throws org.xml.sax.SAXException
    {
        // Each element must be a JAXBObject or the casts below throw ClassCastException.
        int idx = 0, len = (addresses == null)?0:(addresses.size());
        $context.startElement("", "statusquery-result");
        java.lang.String value = messageState;
        // children are written in three passes: namespace URIs, attributes, body
        while (idx != len) {
            $context.childAsURIs(((com.sun.xml.bind.JAXBObject) addresses.get(idx++)),"Address");
        }
        
        // Runs its body once when qualityOfService is non-null and zero times otherwise: counter
        // starts at 1, the body runs, counter drops to 0 and the test fails.
        for (int counter = 1; ((counter > 0) &&(qualityOfService != null)); counter--) {
            $context.childAsURIs(((com.sun.xml.bind.JAXBObject) qualityOfService),"QualityOfService");
        }
        // Namespace declarations must be closed before the first attribute starts, so the URI pass
        // has to finish first.
        $context.endNamespaceDecls();
        // The URI pass left idx equal to len, so both are reset before the attribute pass walks
        // the addresses again.
        idx = 0;
        len = (addresses == null)?0:(addresses.size());
        // code is written unconditionally, so even a null code is passed to text, and any failure
        // is sent to handlePrintConversionException instead of being thrown.
        $context.startAttribute("", "code");
        try {
            $context.text(code, "Code");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
        }
        $context.endAttribute();
        $context.startAttribute("", "message-state");
        java.lang.String state = messageState;
        // Any non-null String passes this first test and is written. A null messageState fails
        // every instanceof check and reaches the final else, which reports it through
        // Util.handleTypeMismatchError.
        if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else {
            net.rim.utility.jaxbruntime.Util.handleTypeMismatchError($context, this, "MessageState", state);
        }
        $context.endAttribute();
        // event-time and desc are optional, and each is left out entirely when its field is null,
        // so no empty attribute is written.
        if ((eventTime != null)) {
            $context.startAttribute("", "event-time");
            try {
                $context.text(eventTime, "EventTime");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
            $context.endAttribute();
        }
        if ((desc != null)) {
            $context.startAttribute("", "desc");
            try {
                $context.text(desc, "Desc");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
            $context.endAttribute();
        }
        // This pass starts from the idx of 0 set before the attributes were written.
        while (idx != len) {
            $context.childAsAttributes(((com.sun.xml.bind.JAXBObject) addresses.get(idx++)),"Address");
        }
        
        for (int counter = 1; ((counter > 0) &&(qualityOfService != null)); counter--) {
            $context.childAsAttributes(((com.sun.xml.bind.JAXBObject) qualityOfService),"QualityOfService");
        }
        // Closes the attribute section; it must follow every attribute, including the
        // childAsAttributes calls above.
        $context.endAttributes();
        // Reset again because the attribute pass left idx at len; with two addresses, idx runs 0
        // to 2 in each of the three passes.
        idx = 0;
        len = (addresses == null)?0:(addresses.size());
        while (idx != len) {
            $context.childAsBody(((com.sun.xml.bind.JAXBObject) addresses.get(idx++)),"Address");
        }
        
        for (int counter = 1; ((counter > 0) &&(qualityOfService != null)); counter--) {
            $context.childAsBody(((com.sun.xml.bind.JAXBObject) qualityOfService),"QualityOfService");
        }
        $context.endElement();
    }

    /**
     * Writes nothing to $context: all attribute and namespace output for this element happens
     * inside serializeBody. The same holds for serializeURIs below.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer $context)
        throws org.xml.sax.SAXException
    {
        int idx = 0, len = (addresses == null)?0:(addresses.size());
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer $context)
        throws org.xml.sax.SAXException
    {
        int idx = 0, len = (addresses == null)?0:(addresses.size());
    }

    
    // Java to XML transformation - /Validatable ------------------------------
    public java.lang.Class getPrimaryInterface()
    {
        return net.rim.protocol.pap.pap20.StatusqueryResult.class;
    }

    /**
     * Deserializes the grammar only while the static field is null, and returns a new
     * REDocumentDeclaration over the shared grammar on each call.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if ($schemaGrammar == null) {
            $schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration($schemaGrammar);
    }
    private static com.sun.msv.grammar.Grammar $schemaGrammar;

    
    // Constants --------------------------------------------------------------
    private final static org.relaxng.datatype.Datatype messageStateType1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "rejected");
    /**
     * Together with messageStateType1 above, each datatype is a token fixed to one value;
     * handleText in state 5 tries them in order 1 to 9 and stops at the first one that accepts the
     * text.
     */
    private final static org.relaxng.datatype.Datatype messageStateType2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "pending");
    private final static org.relaxng.datatype.Datatype messageStateType3 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "delivered");
    private final static org.relaxng.datatype.Datatype messageStateType4 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "undeliverable");
    private final static org.relaxng.datatype.Datatype messageStateType5 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "expired");
    private final static org.relaxng.datatype.Datatype messageStateType6 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "aborted");
    private final static org.relaxng.datatype.Datatype messageStateType7 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "timeout");
    private final static org.relaxng.datatype.Datatype messageStateType8 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "cancelled");
    private final static org.relaxng.datatype.Datatype messageStateType9 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "unknown");

    /**
     * Static accessors through which the unmarshaller reaches the nine datatypes.
     */
    public static org.relaxng.datatype.Datatype getMessageStateType1() {
        return messageStateType1;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType2() {
        return messageStateType2;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType3() {
        return messageStateType3;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType4() {
        return messageStateType4;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType5() {
        return messageStateType5;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType6() {
        return messageStateType6;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType7() {
        return messageStateType7;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType8() {
        return messageStateType8;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType9() {
        return messageStateType9;
    }

    /**
     * State machine over SAX-style events. The values for code, event-time and desc can arrive
     * either as pushed attributes, eaten by index from the context, or as enterAttribute, text and
     * leaveAttribute events. The event path uses states 2 and 3 for code, 5 and 6 for
     * message-state, 8 and 9 for event-time, and 11 and 12 for desc.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The result being filled; the assign helpers and the spawned children write into it
         * directly.
         */
        public final net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl impl;

        public Unmarshaller(net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            // Starts in state 0, where only the opening statusquery-result element is accepted.
            super(context, "-----------------");
            this.impl = impl;
        }

        /**
         * Same as the two-argument form, but resumes at the given state instead of 0.
         */
        public Unmarshaller(net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
            this(impl, context);
            this.state = state;
        }

        public java.lang.Object owner() {
            return impl;
        }

        @Override
        public void enterElement(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname, org.xml.sax.Attributes $attrs)
            throws org.xml.sax.SAXException
        {
            // states that only move on to the next one loop around again
            while (true) {
                // States 7, 10, 13 and 14 move on when their optional item is absent. Example: in
                // state 7 with no event-time and no desc, an address start tag passes 7, 10 and 13
                // and is spawned in 13 with return state 14.
                switch (state) {
                    case  0 :
                        if ((("statusquery-result"  == $__local)&&("" == $__uri))) {
                            context.pushAttributes($attrs, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  4 :
                        {
                            int attIdx;
                            // message-state is not read here. The attribute is handed to
                            // consumeAttribute and the same event is re-sent to the context's
                            // current handler. The value only reaches impl through the state 5
                            // text check.
                            attIdx = context.getAttribute("", "message-state");
                            if ((attIdx >= 0)) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().enterElement($__uri, $__local, $__qname, $attrs);
                                return ;
                            }
                        }
                        break;
                    case  1 :
                        {
                            int attIdx;
                            // code is required: if it is not among the pushed attributes, the
                            // event falls to the base class.
                            attIdx = context.getAttribute("", "code");
                            if ((attIdx >= 0)) {
                                assignCode(context.eatAttribute(attIdx));
                                state = 4;
                                continue;
                            }
                        }
                        break;
                    case  7 :
                        {
                            int attIdx;
                            // Optional: whether event-time is present or not, the loop reruns in
                            // state 10; desc in state 10 works the same way.
                            attIdx = context.getAttribute("", "event-time");
                            if ((attIdx >= 0)) {
                                assignEventTime(context.eatAttribute(attIdx));
                                state = 10;
                                continue;
                            }
                            state = 10;
                            continue;
                        }
                    case  10 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "desc");
                            if ((attIdx >= 0)) {
                                assignDesc(context.eatAttribute(attIdx));
                                state = 13;
                                continue;
                            }
                            state = 13;
                            continue;
                        }
                    case  13 :
                        // Addresses are optional: any other element moves on to 14, and each
                        // spawned address hands control back in state 14 so more can follow.
                        if ((("address"  == $__local)&&("" == $__uri))) {
                            impl.getAddresses().add(((net.rim.protocol.pap.pap20.impl.AddressImpl)(spawnChildFromEnterElement(net.rim.protocol.pap.pap20.impl.AddressImpl.class, 14, $__uri, $__local, $__qname, $attrs))));
                            return ;
                        }
                        state = 14;
                        continue;
                    case  14 :
                        if ((("address"  == $__local)&&("" == $__uri))) {
                            impl.getAddresses().add(((net.rim.protocol.pap.pap20.impl.AddressImpl)(spawnChildFromEnterElement(net.rim.protocol.pap.pap20.impl.AddressImpl.class, 14, $__uri, $__local, $__qname, $attrs))));
                            return ;
                        }
                        // At most one quality-of-service is taken. Its child returns in state 15,
                        // where enterElement has no case, so a later address or a second
                        // quality-of-service goes to the base class.
                        if ((("quality-of-service"  == $__local)&&("" == $__uri))) {
                            impl.qualityOfService = ((net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl)(spawnChildFromEnterElement(net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl.class, 15, $__uri, $__local, $__qname, $attrs)));
                            return ;
                        }
                        // Any other element reaches state 15, which has no case here, and is
                        // handed to the base class.
                        state = 15;
                        continue;
                    case  16 :
                        // After the closing tag, every event is returned to the parent handler.
                        revertToParentFromEnterElement($__uri, $__local, $__qname, $attrs);
                        return ;
                    default:
                        break;
                }
                super.enterElement($__uri, $__local, $__qname, $attrs);
                return ;
            }
        }

        /**
         * replace turns each tab, line feed and carriage return into a space without trimming, so
         * "a\tb" is stored as "a b". A failure goes to handleParseConversionException, and
         * assignEventTime and assignDesc below work the same way.
         */
        private void assignCode(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.code = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignEventTime(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.eventTime = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignDesc(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.desc = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        @Override
        public void leaveElement(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                // Lets an element that closes early still collect its attributes: states 1, 7 and
                // 10 read from the pushed attributes, and 13 and 14 step on to 15, where the
                // closing tag is matched.
                switch (state) {
                    case  1 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "code");
                            if ((attIdx >= 0)) {
                                assignCode(context.eatAttribute(attIdx));
                                state = 4;
                                continue;
                            }
                        }
                        break;
                    case  16 :
                        revertToParentFromLeaveElement($__uri, $__local, $__qname);
                        return ;
                    case  7 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "event-time");
                            if ((attIdx >= 0)) {
                                assignEventTime(context.eatAttribute(attIdx));
                                state = 10;
                                continue;
                            }
                            state = 10;
                            continue;
                        }
                    // No address was given: the closing tag moves through 14 to 15.
                    case  13 :
                        state = 14;
                        continue;
                    case  10 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "desc");
                            if ((attIdx >= 0)) {
                                assignDesc(context.eatAttribute(attIdx));
                                state = 13;
                                continue;
                            }
                            state = 13;
                            continue;
                        }
                    case  14 :
                        state = 15;
                        continue;
                    case  4 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "message-state");
                            if ((attIdx >= 0)) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().leaveElement($__uri, $__local, $__qname);
                                return ;
                            }
                        }
                        break;
                    case  15 :
                        // Balances the pushAttributes call made in state 0 before the state
                        // becomes 16.
                        if ((("statusquery-result"  == $__local)&&("" == $__uri))) {
                            context.popAttributes();
                            state = 16;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveElement($__uri, $__local, $__qname);
                return ;
            }
        }

        @Override
        public void enterAttribute(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                // An unexpected attribute event in states 7, 10, 13 or 14 steps on to 15 and then
                // goes to the base class. In states 1 and 4 it goes to the base class at once,
                // because code and message-state are required.
                switch (state) {
                    case  4 :
                        // message-state as an event: 4 goes to 5 here, 5 goes to 6 once handleText
                        // accepts the value, and 6 goes to 7 in leaveAttribute.
                        if ((("message-state"  == $__local)&&("" == $__uri))) {
                            state = 5;
                            return ;
                        }
                        break;
                    case  7 :
                        if ((("event-time"  == $__local)&&("" == $__uri))) {
                            state = 8;
                            return ;
                        }
                        state = 10;
                        continue;
                    case  10 :
                        if ((("desc"  == $__local)&&("" == $__uri))) {
                            state = 11;
                            return ;
                        }
                        state = 13;
                        continue;
                    case  13 :
                        state = 14;
                        continue;
                    case  14 :
                        state = 15;
                        continue;
                    case  1 :
                        // code as an event: 1 goes to 2 here, handleText stores the value and
                        // moves to 3, and leaveAttribute moves to 4.
                        if ((("code"  == $__local)&&("" == $__uri))) {
                            state = 2;
                            return ;
                        }
                        break;
                    case  16 :
                        revertToParentFromEnterAttribute($__uri, $__local, $__qname);
                        return ;
                    default:
                        break;
                }
                super.enterAttribute($__uri, $__local, $__qname);
                return ;
            }
        }

        @Override
        public void leaveAttribute(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    // States 3, 6, 9 and 12 close the event paths for code, message-state,
                    // event-time and desc, moving to 4, 7, 10 and 13 respectively.
                    case  3 :
                        if ((("code"  == $__local)&&("" == $__uri))) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  1 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "code");
                            if ((attIdx >= 0)) {
                                assignCode(context.eatAttribute(attIdx));
                                state = 4;
                                continue;
                            }
                        }
                        break;
                    case  16 :
                        revertToParentFromLeaveAttribute($__uri, $__local, $__qname);
                        return ;
                    case  6 :
                        if ((("message-state"  == $__local)&&("" == $__uri))) {
                            state = 7;
                            return ;
                        }
                        break;
                    case  12 :
                        if ((("desc"  == $__local)&&("" == $__uri))) {
                            state = 13;
                            return ;
                        }
                        break;
                    case  9 :
                        if ((("event-time"  == $__local)&&("" == $__uri))) {
                            state = 10;
                            return ;
                        }
                        break;
                    case  7 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "event-time");
                            if ((attIdx >= 0)) {
                                assignEventTime(context.eatAttribute(attIdx));
                                state = 10;
                                continue;
                            }
                            state = 10;
                            continue;
                        }
                    case  4 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "message-state");
                            if ((attIdx >= 0)) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().leaveAttribute($__uri, $__local, $__qname);
                                return ;
                            }
                        }
                        break;
                    case  10 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "desc");
                            if ((attIdx >= 0)) {
                                assignDesc(context.eatAttribute(attIdx));
                                state = 13;
                                continue;
                            }
                            state = 13;
                            continue;
                        }
                    case  13 :
                        state = 14;
                        continue;
                    case  14 :
                        state = 15;
                        continue;
                    default:
                        break;
                }
                super.leaveAttribute($__uri, $__local, $__qname);
                return ;
            }
        }

        @Override
        public void handleText(java.lang.String $value)
            throws org.xml.sax.SAXException
        {
            // Text in states 0, 3, 6, 9, 12 and 15 reaches the default and is dropped.
            try {
                while (true) {
                    switch (state) {
                        case  11 :
                            // desc text on the attribute-event path; leaveAttribute then moves 12
                            // to 13.
                            assignDesc($value);
                            state = 12;
                            return ;
                        case  7 :
                            {
                                int attIdx;
                                attIdx = context.getAttribute("", "event-time");
                                if ((attIdx >= 0)) {
                                    assignEventTime(context.eatAttribute(attIdx));
                                    state = 10;
                                    continue;
                                }
                                state = 10;
                                continue;
                            }
                        case  4 :
                            {
                                int attIdx;
                                attIdx = context.getAttribute("", "message-state");
                                if ((attIdx >= 0)) {
                                    context.consumeAttribute(attIdx);
                                    context.getCurrentHandler().text($value);
                                    return ;
                                }
                            }
                            // Text in state 4 with no pushed message-state is dropped and the
                            // state stays 4.
                            return ;
                        case  1 :
                            {
                                int attIdx;
                                attIdx = context.getAttribute("", "code");
                                if ((attIdx >= 0)) {
                                    assignCode(context.eatAttribute(attIdx));
                                    state = 4;
                                    continue;
                                }
                            }
                            // Text in state 1 with no pushed code is dropped and the state stays
                            // 1.
                            return ;
                        case  16 :
                            revertToParentFromText($value);
                            return ;
                        case  2 :
                            // code text on the attribute-event path; leaveAttribute then moves 3
                            // to 4.
                            assignCode($value);
                            state = 3;
                            return ;
                        case  10 :
                            {
                                int attIdx;
                                attIdx = context.getAttribute("", "desc");
                                if ((attIdx >= 0)) {
                                    assignDesc(context.eatAttribute(attIdx));
                                    state = 13;
                                    continue;
                                }
                                state = 13;
                                continue;
                            }
                        case  5 :
                            // Checks run in the order rejected, pending, delivered, undeliverable,
                            // expired, aborted, timeout, cancelled, unknown. For "delivered",
                            // types 1 and 2 reject it, and type 3 stores it and moves to 6.
                            if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType1().isValid(($value), null)) {
                                assignMessageStateValue1($value);
                                state = 6;
                                return ;
                            }
                            if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType2().isValid(($value), null)) {
                                assignMessageStateValue2($value);
                                state = 6;
                                return ;
                            }
                            if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType3().isValid(($value), null)) {
                                assignMessageStateValue3($value);
                                state = 6;
                                return ;
                            }
                            if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType4().isValid(($value), null)) {
                                assignMessageStateValue4($value);
                                state = 6;
                                return ;
                            }
                            if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType5().isValid(($value), null)) {
                                assignMessageStateValue5($value);
                                state = 6;
                                return ;
                            }
                            if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType6().isValid(($value), null)) {
                                assignMessageStateValue6($value);
                                state = 6;
                                return ;
                            }
                            if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType7().isValid(($value), null)) {
                                assignMessageStateValue7($value);
                                state = 6;
                                return ;
                            }
                            if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType8().isValid(($value), null)) {
                                assignMessageStateValue8($value);
                                state = 6;
                                return ;
                            }
                            if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType9().isValid(($value), null)) {
                                assignMessageStateValue9($value);
                                state = 6;
                                return ;
                            }
                            // No token matched: nothing is stored, no error is raised here and the
                            // state stays 5. leaveAttribute has no case for state 5, so the
                            // following attribute end goes to the base class.
                            return ;
                        case  8 :
                            // event-time text on the attribute-event path; leaveAttribute then
                            // moves 9 to 10.
                            assignEventTime($value);
                            state = 9;
                            return ;
                        case  13 :
                            state = 14;
                            // Text after the attributes steps 13 to 14 to 15 and is then dropped
                            // by the default.
                            continue;
                        case  14 :
                            state = 15;
                            continue;
                        default:
                            return ;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime exceptions raised while handling text are passed to
                // handleUnexpectedTextException instead of propagating.
                handleUnexpectedTextException($value, e);
            }
        }

        /**
         * The nine message-state helpers store text the same way. collapse replaces tabs and line
         * breaks with spaces, merges runs of spaces and trims both ends, so "  pending " becomes
         * "pending". A failure goes to handleParseConversionException.
         */
        private void assignMessageStateValue1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignMessageStateValue2(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignMessageStateValue3(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignMessageStateValue4(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignMessageStateValue5(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignMessageStateValue6(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignMessageStateValue7(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignMessageStateValue8(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                impl.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignMessageStateValue9(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Last of the nine; reached only when types 1 to 8 have all rejected the text.
                impl.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
