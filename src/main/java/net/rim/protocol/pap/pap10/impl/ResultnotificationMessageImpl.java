/*
 * Maps the resultnotification-message element to an object with eight string attributes, a
 * required address child and an optional quality-of-service child. serializeBody writes the fields
 * back as attributes and child elements, sending each child through the serializer's namespace,
 * attribute and body phases in turn. The nested Unmarshaller is a numbered state machine. It reads
 * the attributes in a fixed order, spawns handlers for the two children, and hands control back to
 * its parent after the end tag. The nine static datatypes are shared by all instances and check
 * message-state text during unmarshalling.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap10.ResultnotificationMessage;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

import com.sun.xml.bind.WhiteSpaceProcessor;

public class ResultnotificationMessageImpl implements ResultnotificationMessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Required: written with no null check, and the Unmarshaller stops at state 19 until a push-id
     * is found.
     */
    public java.lang.String pushId;
    /**
     * Optional: omitted from output when null, and skipped on input when absent (state 10 moves
     * straight to 13).
     */
    public java.lang.String eventTime;
    public java.lang.String receivedTime;
    public java.lang.String senderAddress;
    public java.lang.String senderName;
    /**
     * Required child: serializeBody casts and passes it to the serializer three times with no null
     * check. The Unmarshaller fills it in state 25.
     */
    public net.rim.protocol.pap.pap10.Address address;
    /**
     * Stored after whitespace collapse, and only once one of the nine datatypes has accepted the
     * text. serializeBody writes it on every call, and a null value ends in
     * handleTypeMismatchError.
     */
    public java.lang.String messageState;
    /**
     * Required on input (state 1) and written on every serialization.
     */
    public java.lang.String code;
    /**
     * Optional child: serializeBody visits it only when non-null, and the Unmarshaller skips it by
     * moving from state 26 to 27.
     */
    public net.rim.protocol.pap.pap10.QualityOfService qualityOfService;
    /**
     * Optional: omitted when null, and read last among the attributes (state 22).
     */
    public java.lang.String desc;
    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.pap.pap10.impl.JAXBVersion.class;
    /**
     * Each of the nine datatypes is built from the token type plus one state name. handleText
     * tries them in order 1 to 9 while in state 8.
     */
    private final static org.relaxng.datatype.Datatype messageStateType1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "rejected");
    private final static org.relaxng.datatype.Datatype messageStateType2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "pending");
    private final static org.relaxng.datatype.Datatype messageStateType3 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "delivered");
    private final static org.relaxng.datatype.Datatype messageStateType4 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "undeliverable");
    private final static org.relaxng.datatype.Datatype messageStateType5 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "expired");
    private final static org.relaxng.datatype.Datatype messageStateType6 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "aborted");
    private final static org.relaxng.datatype.Datatype messageStateType7 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "timeout");
    private final static org.relaxng.datatype.Datatype messageStateType8 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "cancelled");
    private final static org.relaxng.datatype.Datatype messageStateType9 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "unknown");
    /**
     * Static grammar cache, filled on the first createRawValidator call and shared by every
     * instance.
     */
    private static com.sun.msv.grammar.Grammar schemaGrammar;

    private final static java.lang.Class getMessageInterface() {

        return net.rim.protocol.pap.pap10.ResultnotificationMessage.class;
    }

    /**
     * Together with the local-name method below, this gives the element's qualified name: no
     * namespace and the local name resultnotification-message. These are the literals the
     * Unmarshaller tests in states 0 and 27.
     */
    public String ____jaxb_ri____getNamespaceURI() {

        return "";
    }

    public String ____jaxb_ri____getLocalName() {

        return "resultnotification-message";
    }

    public java.lang.String getPushId() {

        return pushId;
    }

    public void setPushId(String value) {

        pushId = value;
    }

    public java.lang.String getEventTime() {

        return eventTime;
    }

    public void setEventTime(String value) {

        eventTime = value;
    }

    public java.lang.String getReceivedTime() {

        return receivedTime;
    }

    public void setReceivedTime(String value) {

        receivedTime = value;
    }

    public java.lang.String getSenderAddress() {

        return senderAddress;
    }

    public void setSenderAddress(String value) {

        senderAddress = value;
    }

    public java.lang.String getSenderName() {

        return senderName;
    }

    public void setSenderName(String value) {

        senderName = value;
    }

    public net.rim.protocol.pap.pap10.Address getAddress() {

        return address;
    }

    public void setAddress(net.rim.protocol.pap.pap10.Address value) {

        address = value;
    }

    public java.lang.String getMessageState() {

        return messageState;
    }

    public void setMessageState(String value) {

        messageState = value;
    }

    public java.lang.String getCode() {

        return code;
    }

    public void setCode(String value) {

        code = value;
    }

    public net.rim.protocol.pap.pap10.QualityOfService getQualityOfService() {

        return qualityOfService;
    }

    public void setQualityOfService(net.rim.protocol.pap.pap10.QualityOfService value) {

        qualityOfService = value;
    }

    public java.lang.String getDesc() {

        return desc;
    }

    public void setDesc(String value) {

        desc = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime
            .UnmarshallingContext context) {

        return new Unmarshaller(this, context);
    }

    /**
     * Phase order: start tag; the children's URI phase; close namespace declarations; this
     * element's attributes; the children's attribute phase; close attributes; the children's
     * bodies; end tag. The children are always visited address first, then quality-of-service, in
     * each phase.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {

        context.startElement("", "resultnotification-message");
        java.lang.String reservedFields = messageState;
        // The children are visited here, before endNamespaceDecls closes the declaration phase.
        context.childAsURIs(((JAXBObject) address), "Address");
        {
            // The counter starts at 1, so the loop runs at most once. It runs zero times when
            // qualityOfService is null, which is how the optional child is left out.
            int i__ = 1;
            while ((i__ > 0) && (qualityOfService != null))
            {
                context.childAsURIs(((JAXBObject) qualityOfService), "QualityOfService");
                i__--;
            }
        }
        context.endNamespaceDecls();
        // code is written on every call. A conversion failure goes to
        // handlePrintConversionException, and endAttribute still runs.
        context.startAttribute("", "code");
        try
        {
            context.text(code, "Code");
        }
        catch (java.lang.Exception e)
        {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // received-time is optional and is written only when non-null. The same pattern applies to
        // event-time, sender-name, sender-address and desc below.
        if (receivedTime != null)
        {
            context.startAttribute("", "received-time");
            try
            {
                context.text(receivedTime, "ReceivedTime");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // message-state is always opened as an attribute.
        context.startAttribute("", "message-state");
        java.lang.String state = messageState;
        // Every nested test is the same instanceof String check. A non-null messageState is
        // therefore written by this first branch, and a null one fails every test and reaches
        // handleTypeMismatchError at the bottom of the chain.
        if (state instanceof java.lang.String)
        {
            try
            {
                context.text(messageState, "MessageState");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
        }
        else
        {
            if (state instanceof java.lang.String)
            {
                try
                {
                    context.text(messageState, "MessageState");
                }
                catch (java.lang.Exception e)
                {
                    net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                }
            }
            else
            {
                if (state instanceof java.lang.String)
                {
                    try
                    {
                        context.text(messageState, "MessageState");
                    }
                    catch (java.lang.Exception e)
                    {
                        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                    }
                }
                else
                {
                    if (state instanceof java.lang.String)
                    {
                        try
                        {
                            context.text(messageState, "MessageState");
                        }
                        catch (java.lang.Exception e)
                        {
                            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                        }
                    }
                    else
                    {
                        if (state instanceof java.lang.String)
                        {
                            try
                            {
                                context.text(messageState, "MessageState");
                            }
                            catch (java.lang.Exception e)
                            {
                                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                            }
                        }
                        else
                        {
                            if (state instanceof java.lang.String)
                            {
                                try
                                {
                                    context.text(messageState, "MessageState");
                                }
                                catch (java.lang.Exception e)
                                {
                                    net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                }
                            }
                            else
                            {
                                if (state instanceof java.lang.String)
                                {
                                    try
                                    {
                                        context.text(messageState, "MessageState");
                                    }
                                    catch (java.lang.Exception e)
                                    {
                                        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                    }
                                }
                                else
                                {
                                    if (state instanceof java.lang.String)
                                    {
                                        try
                                        {
                                            context.text(messageState, "MessageState");
                                        }
                                        catch (java.lang.Exception e)
                                        {
                                            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                        }
                                    }
                                    else
                                    {
                                        if (state instanceof java.lang.String)
                                        {
                                            try
                                            {
                                                context.text(messageState, "MessageState");
                                            }
                                            catch (java.lang.Exception e)
                                            {
                                                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                            }
                                        }
                                        else
                                        {
                                            // Reached only when messageState is null. The
                                            // type-mismatch handler then receives the serializer,
                                            // this object, the property name and the null value.
                                            net.rim.utility.jaxbruntime.Util.handleTypeMismatchError(context, this,
                                                    "MessageState", state);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The attribute is closed whichever branch ran.
        context.endAttribute();
        if (eventTime != null)
        {
            context.startAttribute("", "event-time");
            try
            {
                context.text(eventTime, "EventTime");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (senderName != null)
        {
            context.startAttribute("", "sender-name");
            try
            {
                context.text(senderName, "SenderName");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (senderAddress != null)
        {
            context.startAttribute("", "sender-address");
            try
            {
                context.text(senderAddress, "SenderAddress");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // push-id is written on every call, null or not. This matches the Unmarshaller, which
        // treats it as required.
        context.startAttribute("", "push-id");
        try
        {
            context.text(pushId, "PushId");
        }
        catch (java.lang.Exception e)
        {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (desc != null)
        {
            context.startAttribute("", "desc");
            try
            {
                context.text(desc, "Desc");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Attribute phase for the children, with the same rule as the URI phase: address always,
        // quality-of-service only when non-null.
        context.childAsAttributes(((JAXBObject) address), "Address");
        {
            int i__ = 1;
            while ((i__ > 0) && (qualityOfService != null))
            {
                context.childAsAttributes(((JAXBObject) qualityOfService), "QualityOfService");
                i__--;
            }
        }
        // After this call only body content follows. The children's elements are written next, in
        // the order the Unmarshaller expects them: address in state 25, then quality-of-service in
        // state 26.
        context.endAttributes();
        context.childAsBody(((JAXBObject) address), "Address");
        {
            int i__ = 1;
            while ((i__ > 0) && (qualityOfService != null))
            {
                context.childAsBody(((JAXBObject) qualityOfService), "QualityOfService");
                i__--;
            }
        }
        context.endElement();
    }

    /**
     * Empty because serializeBody writes this element's tag and attributes itself.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
    }

    public java.lang.Class getPrimaryInterface() {

        return net.rim.protocol.pap.pap10.ResultnotificationMessage.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {

        // Only the first call deserializes the grammar; every call wraps the shared grammar in a
        // new REDocumentDeclaration.
        if (schemaGrammar == null)
        {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                    "");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

    /**
     * Accessors for the nine datatypes. The Unmarshaller's handleText calls them in numeric order
     * to validate message-state text.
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
     * Attributes are handled in the order code, received-time, message-state, event-time,
     * sender-name, sender-address, push-id, desc. Each has three states: a check state (1, 4, 7,
     * 10, 13, 16, 19, 22), an inside-attribute state (2, 5, 8, 11, 14, 17, 20, 23) and an
     * after-text state (3, 6, 9, 12, 15, 18, 21, 24). The remaining states are 0 before the start
     * tag, 25 awaiting address, 26 optional quality-of-service, 27 awaiting the end tag and 28
     * finished. Check states of required attributes stop when the attribute is absent; optional
     * ones skip ahead.
     */
    public static class Unmarshaller extends net.rim.utility.jaxbruntime
            .AbstractUnmarshallingEventHandlerImpl
    {
        public final net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl impl;

        public Unmarshaller(net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl impl,
                net.rim.utility.jaxbruntime.UnmarshallingContext context) {

            super(context, "-----------------------------");
            this.impl = impl;
        }

        /**
         * Starts the machine at the given state instead of 0.
         */
        public Unmarshaller(net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl impl,
                net.rim.utility.jaxbruntime.UnmarshallingContext context, int cookie) {

            this(impl, context);
            this.state = cookie;
        }

        public java.lang.Object owner() {

            return impl;
        }

        @Override
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname,
                org.xml.sax.Attributes __atts)
                    throws org.xml.sax.SAXException {

            // The pushed attributes are drained lazily, when the next event arrives. Example: for
            // a start tag with code, message-state and push-id, the address start tag finds state
            // 1. The loop eats code (state 4), finds no received-time (state 7), then hands
            // message-state to consumeAttribute and re-sends this event to the current handler.
            int attIdx;
            do
                {
                    switch(this.state)
                    {
                        case (0) :
                            // The == tests compare references, so they match only when the caller
                            // passes the same String instances as the literals. Pushing the start
                            // tag's attributes lets the check states find them by name.
                            // leaveElement pops them in state 27.
                            if ((("resultnotification-message" == ___local) && ("" == ___uri)))
                            {
                                context.pushAttributes(__atts, false);
                                state = 1;
                                return ;
                            }
                            break;

                        case (1) :
                            // code is required. If it is missing, break passes the event to the
                            // base class and the state stays at 1.
                            attIdx = this.context.getAttribute("", "code");
                            if (attIdx >= 0)
                            {
                                this.applyCode(this.context.eatAttribute(attIdx));
                                state = 4;
                                continue;
                            }
                            break;

                        case (4) :
                            // Optional attribute: found or not, the machine moves to 7 and
                            // continue re-runs the switch with the same event.
                            attIdx = this.context.getAttribute("", "received-time");
                            if (attIdx >= 0)
                            {
                                this.applyReceivedTime(this.context.eatAttribute(attIdx));
                                state = 7;
                                continue;
                            }
                            state = 7;
                            continue;

                        case (7) :
                            // Unlike the other attributes, message-state is not eaten and applied
                            // here. consumeAttribute receives it instead, and the original event
                            // then goes to the context's current handler rather than back into
                            // this loop. This handler sees the attribute through states 8 and 9 in
                            // enterAttribute, handleText and leaveAttribute, where the text is
                            // checked against the datatypes.
                            attIdx = this.context.getAttribute("", "message-state");
                            if (attIdx >= 0)
                            {
                                context.consumeAttribute(attIdx);
                                this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                                return ;
                            }
                            break;

                        case (10) :
                            attIdx = this.context.getAttribute("", "event-time");
                            if (attIdx >= 0)
                            {
                                this.applyEventTime(this.context.eatAttribute(attIdx));
                                state = 13;
                                continue;
                            }
                            state = 13;
                            continue;

                        case (13) :
                            attIdx = this.context.getAttribute("", "sender-name");
                            if (attIdx >= 0)
                            {
                                this.applySenderName(this.context.eatAttribute(attIdx));
                                state = 16;
                                continue;
                            }
                            state = 16;
                            continue;

                        case (16) :
                            attIdx = this.context.getAttribute("", "sender-address");
                            if (attIdx >= 0)
                            {
                                this.applySenderAddress(this.context.eatAttribute(attIdx));
                                state = 19;
                                continue;
                            }
                            state = 19;
                            continue;

                        case (19) :
                            // push-id is the third required attribute. Without it, break leaves
                            // the state at 19 and the event goes to the base class.
                            attIdx = this.context.getAttribute("", "push-id");
                            if (attIdx >= 0)
                            {
                                this.applyPushId(this.context.eatAttribute(attIdx));
                                state = 22;
                                continue;
                            }
                            break;

                        case (22) :
                            attIdx = this.context.getAttribute("", "desc");
                            if (attIdx >= 0)
                            {
                                this.applyDesc(this.context.eatAttribute(attIdx));
                                state = 25;
                                continue;
                            }
                            state = 25;
                            continue;

                        case (25) :
                            if ((("address" == ___local) && ("" == ___uri)))
                            {
                                // A child handler is spawned for the address element with 26
                                // passed as the state to continue from. The returned object is
                                // cast to AddressImpl and stored directly in the field.
                                impl.address =
                                    ((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement((net
                                            .rim.protocol.pap.pap10.impl.AddressImpl.class), 26, ___uri, ___local,
                                            ___qname, __atts));
                                return ;
                            }
                            break;

                        case (26) :
                            // If the next element is not quality-of-service, the machine moves to
                            // 27 and retries. enterElement has no case 27, so any other element
                            // goes to the base class.
                            if ((("quality-of-service" == ___local) && ("" == ___uri)))
                            {
                                impl.qualityOfService =
                                    ((net.rim.protocol.pap.pap10.impl.QualityOfServiceImpl) spawnChildFromEnterElement((
                                            net.rim.protocol.pap.pap10.impl.QualityOfServiceImpl.class), 27, ___uri,
                                            ___local, ___qname, __atts));
                                return ;
                            }
                            state = 27;
                            continue;

                        case (28) :
                            this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return ;
                    }
                    break;
                }
                    while (true);
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * All seven plain string attributes share this shape: replace turns each tab, carriage
         * return and line feed into a space, e.g. "a\nb" becomes "a b". Any exception goes to
         * handleParseConversionException instead of propagating.
         */
        private void applySenderName(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.senderName =

                    WhiteSpaceProcessor.replace(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyPushId(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.pushId =

                    WhiteSpaceProcessor.replace(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyCode(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.code =

                    WhiteSpaceProcessor.replace(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyDesc(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.desc =

                    WhiteSpaceProcessor.replace(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyReceivedTime(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.receivedTime =

                    WhiteSpaceProcessor.replace(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyEventTime(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.eventTime =

                    WhiteSpaceProcessor.replace(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applySenderAddress(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.senderAddress =

                    WhiteSpaceProcessor.replace(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        @Override
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {

            // The same attribute draining as enterElement, so the end tag also completes any
            // attributes not yet read. There is no case 25, so an end tag that arrives before the
            // address child is passed to the base class.
            int attIdx;
            do
                {
                    switch(this.state)
                    {
                        case (1) :
                            attIdx = this.context.getAttribute("", "code");
                            if (attIdx >= 0)
                            {
                                this.applyCode(this.context.eatAttribute(attIdx));
                                state = 4;
                                continue;
                            }
                            break;

                        case (4) :
                            attIdx = this.context.getAttribute("", "received-time");
                            if (attIdx >= 0)
                            {
                                this.applyReceivedTime(this.context.eatAttribute(attIdx));
                                state = 7;
                                continue;
                            }
                            state = 7;
                            continue;

                        case (7) :
                            attIdx = this.context.getAttribute("", "message-state");
                            if (attIdx >= 0)
                            {
                                context.consumeAttribute(attIdx);
                                this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                                return ;
                            }
                            break;

                        case (10) :
                            attIdx = this.context.getAttribute("", "event-time");
                            if (attIdx >= 0)
                            {
                                this.applyEventTime(this.context.eatAttribute(attIdx));
                                state = 13;
                                continue;
                            }
                            state = 13;
                            continue;

                        case (13) :
                            attIdx = this.context.getAttribute("", "sender-name");
                            if (attIdx >= 0)
                            {
                                this.applySenderName(this.context.eatAttribute(attIdx));
                                state = 16;
                                continue;
                            }
                            state = 16;
                            continue;

                        case (16) :
                            attIdx = this.context.getAttribute("", "sender-address");
                            if (attIdx >= 0)
                            {
                                this.applySenderAddress(this.context.eatAttribute(attIdx));
                                state = 19;
                                continue;
                            }
                            state = 19;
                            continue;

                        case (19) :
                            attIdx = this.context.getAttribute("", "push-id");
                            if (attIdx >= 0)
                            {
                                this.applyPushId(this.context.eatAttribute(attIdx));
                                state = 22;
                                continue;
                            }
                            break;

                        case (22) :
                            attIdx = this.context.getAttribute("", "desc");
                            if (attIdx >= 0)
                            {
                                this.applyDesc(this.context.eatAttribute(attIdx));
                                state = 25;
                                continue;
                            }
                            state = 25;
                            continue;

                        // With no quality-of-service child before the end tag, the machine moves
                        // to 27 so the end tag can be matched.
                        case (26) :
                            state = 27;
                            continue;

                        case (27) :
                            // Only this element's own end tag completes the machine. popAttributes
                            // mirrors the push done in state 0.
                            if ((("resultnotification-message" == ___local) && ("" == ___uri)))
                            {
                                this.context.popAttributes();
                                state = 28;
                                return ;
                            }
                            break;

                        // From 28 on, every event is handed back to the parent handler.
                        case (28) :
                            this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return ;
                    }
                    break;
                }
                    while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {

            // A matching name moves a check state to its inside-attribute state. If the name does
            // not match, an optional attribute's state skips ahead and retries, while a required
            // one (states 1, 7, 19) breaks to the base class.
            do
                {
                    switch(this.state)
                    {
                        case (1) :
                            if ((("code" == ___local) && ("" == ___uri)))
                            {
                                state = 2;
                                return ;
                            }
                            break;

                        case (4) :
                            if ((("received-time" == ___local) && ("" == ___uri)))
                            {
                                state = 5;
                                return ;
                            }
                            state = 7;
                            continue;

                        // Entering message-state leads to state 8, where handleText validates the
                        // value.
                        case (7) :
                            if ((("message-state" == ___local) && ("" == ___uri)))
                            {
                                state = 8;
                                return ;
                            }
                            break;

                        case (10) :
                            if ((("event-time" == ___local) && ("" == ___uri)))
                            {
                                state = 11;
                                return ;
                            }
                            state = 13;
                            continue;

                        case (13) :
                            if ((("sender-name" == ___local) && ("" == ___uri)))
                            {
                                state = 14;
                                return ;
                            }
                            state = 16;
                            continue;

                        case (16) :
                            if ((("sender-address" == ___local) && ("" == ___uri)))
                            {
                                state = 17;
                                return ;
                            }
                            state = 19;
                            continue;

                        case (19) :
                            if ((("push-id" == ___local) && ("" == ___uri)))
                            {
                                state = 20;
                                return ;
                            }
                            break;

                        case (22) :
                            if ((("desc" == ___local) && ("" == ___uri)))
                            {
                                state = 23;
                                return ;
                            }
                            state = 25;
                            continue;

                        case (26) :
                            state = 27;
                            continue;

                        case (28) :
                            this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                            return ;
                    }
                    break;
                }
                    while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {

            // Each after-text state advances to the next check state when the matching attribute
            // ends. For example, state 9 with message-state goes to 10, and state 21 with push-id
            // goes to 22.
            int attIdx;
            do
                {
                    switch(this.state)
                    {
                        case (1) :
                            attIdx = this.context.getAttribute("", "code");
                            if (attIdx >= 0)
                            {
                                this.applyCode(this.context.eatAttribute(attIdx));
                                state = 4;
                                continue;
                            }
                            break;

                        case (3) :
                            if ((("code" == ___local) && ("" == ___uri)))
                            {
                                state = 4;
                                return ;
                            }
                            break;

                        case (4) :
                            attIdx = this.context.getAttribute("", "received-time");
                            if (attIdx >= 0)
                            {
                                this.applyReceivedTime(this.context.eatAttribute(attIdx));
                                state = 7;
                                continue;
                            }
                            state = 7;
                            continue;

                        case (6) :
                            if ((("received-time" == ___local) && ("" == ___uri)))
                            {
                                state = 7;
                                return ;
                            }
                            break;

                        case (7) :
                            attIdx = this.context.getAttribute("", "message-state");
                            if (attIdx >= 0)
                            {
                                context.consumeAttribute(attIdx);
                                this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                                return ;
                            }
                            break;

                        // State 9 is reached only after a datatype accepted the text. If none did,
                        // the state is still 8, which has no case here, so the base class receives
                        // this event.
                        case (9) :
                            if ((("message-state" == ___local) && ("" == ___uri)))
                            {
                                state = 10;
                                return ;
                            }
                            break;

                        case (10) :
                            attIdx = this.context.getAttribute("", "event-time");
                            if (attIdx >= 0)
                            {
                                this.applyEventTime(this.context.eatAttribute(attIdx));
                                state = 13;
                                continue;
                            }
                            state = 13;
                            continue;

                        case (12) :
                            if ((("event-time" == ___local) && ("" == ___uri)))
                            {
                                state = 13;
                                return ;
                            }
                            break;

                        case (13) :
                            attIdx = this.context.getAttribute("", "sender-name");
                            if (attIdx >= 0)
                            {
                                this.applySenderName(this.context.eatAttribute(attIdx));
                                state = 16;
                                continue;
                            }
                            state = 16;
                            continue;

                        case (15) :
                            if ((("sender-name" == ___local) && ("" == ___uri)))
                            {
                                state = 16;
                                return ;
                            }
                            break;

                        case (16) :
                            attIdx = this.context.getAttribute("", "sender-address");
                            if (attIdx >= 0)
                            {
                                this.applySenderAddress(this.context.eatAttribute(attIdx));
                                state = 19;
                                continue;
                            }
                            state = 19;
                            continue;

                        case (18) :
                            if ((("sender-address" == ___local) && ("" == ___uri)))
                            {
                                state = 19;
                                return ;
                            }
                            break;

                        case (19) :
                            attIdx = this.context.getAttribute("", "push-id");
                            if (attIdx >= 0)
                            {
                                this.applyPushId(this.context.eatAttribute(attIdx));
                                state = 22;
                                continue;
                            }
                            break;

                        case (21) :
                            if ((("push-id" == ___local) && ("" == ___uri)))
                            {
                                state = 22;
                                return ;
                            }
                            break;

                        case (22) :
                            attIdx = this.context.getAttribute("", "desc");
                            if (attIdx >= 0)
                            {
                                this.applyDesc(this.context.eatAttribute(attIdx));
                                state = 25;
                                continue;
                            }
                            state = 25;
                            continue;

                        case (24) :
                            if ((("desc" == ___local) && ("" == ___uri)))
                            {
                                state = 25;
                                return ;
                            }
                            break;

                        case (26) :
                            state = 27;
                            continue;

                        case (28) :
                            this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                            return ;
                    }
                    break;
                }
                    while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * The inside-attribute states (2, 5, 11, 14, 17, 20, 23) store the text through the
         * matching apply method. State 8 validates it first. Check states drain pushed attributes
         * before handling the text. A RuntimeException goes to handleUnexpectedTextException.
         */
        @Override
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException {

            int attIdx;
            try
            {
                do
                    {
                        switch(this.state)
                        {
                            case (1) :
                                attIdx = this.context.getAttribute("", "code");
                                if (attIdx >= 0)
                                {
                                    this.applyCode(this.context.eatAttribute(attIdx));
                                    state = 4;
                                    continue;
                                }
                                // With no code attribute available, the text is dropped and the
                                // state stays at 1.
                                return ;

                            case (2) :
                                this.applyCode(value);
                                state = 3;
                                return ;

                            case (4) :
                                attIdx = this.context.getAttribute("", "received-time");
                                if (attIdx >= 0)
                                {
                                    this.applyReceivedTime(this.context.eatAttribute(attIdx));
                                    state = 7;
                                    continue;
                                }
                                state = 7;
                                continue;

                            case (5) :
                                this.applyReceivedTime(value);
                                state = 6;
                                return ;

                            case (7) :
                                attIdx = this.context.getAttribute("", "message-state");
                                if (attIdx >= 0)
                                {
                                    context.consumeAttribute(attIdx);
                                    // The text goes to the context's current handler, after
                                    // consumeAttribute, instead of being handled here.
                                    this.context.getCurrentHandler().text(value);
                                    return ;
                                }
                                return ;

                            case (8) :
                                // the first message-state datatype that accepts the text decides the branch
                                if (net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl.getMessageStateType1().isValid(value, null))
                                {
                                    // Because the tests run in order, a value is stored by the
                                    // first datatype that accepts it. Each branch collapses the
                                    // text into messageState and moves to 9.
                                    this.applyMessageState1(value);
                                    state = 9;
                                    return ;
                                }
                                if (net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl.getMessageStateType2().isValid(value, null))
                                {
                                    this.applyMessageState2(value);
                                    state = 9;
                                    return ;
                                }
                                if (net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl.getMessageStateType3().isValid(value, null))
                                {
                                    this.applyMessageState3(value);
                                    state = 9;
                                    return ;
                                }
                                if (net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl.getMessageStateType4().isValid(value, null))
                                {
                                    this.applyMessageState4(value);
                                    state = 9;
                                    return ;
                                }
                                if (net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl.getMessageStateType5().isValid(value, null))
                                {
                                    this.applyMessageState5(value);
                                    state = 9;
                                    return ;
                                }
                                if (net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl.getMessageStateType6().isValid(value, null))
                                {
                                    this.applyMessageState6(value);
                                    state = 9;
                                    return ;
                                }
                                if (net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl.getMessageStateType7().isValid(value, null))
                                {
                                    this.applyMessageState7(value);
                                    state = 9;
                                    return ;
                                }
                                if (net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl.getMessageStateType8().isValid(value, null))
                                {
                                    this.applyMessageState8(value);
                                    state = 9;
                                    return ;
                                }
                                if (net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl.getMessageStateType9().isValid(value, null))
                                {
                                    this.applyMessageState9(value);
                                    state = 9;
                                    return ;
                                }
                                // No datatype accepted the text, so messageState is left unchanged
                                // and the state stays at 8.
                                return ;

                            case (10) :
                                attIdx = this.context.getAttribute("", "event-time");
                                if (attIdx >= 0)
                                {
                                    this.applyEventTime(this.context.eatAttribute(attIdx));
                                    state = 13;
                                    continue;
                                }
                                state = 13;
                                continue;

                            case (11) :
                                this.applyEventTime(value);
                                state = 12;
                                return ;

                            case (13) :
                                attIdx = this.context.getAttribute("", "sender-name");
                                if (attIdx >= 0)
                                {
                                    this.applySenderName(this.context.eatAttribute(attIdx));
                                    state = 16;
                                    continue;
                                }
                                state = 16;
                                continue;

                            case (14) :
                                this.applySenderName(value);
                                state = 15;
                                return ;

                            case (16) :
                                attIdx = this.context.getAttribute("", "sender-address");
                                if (attIdx >= 0)
                                {
                                    this.applySenderAddress(this.context.eatAttribute(attIdx));
                                    state = 19;
                                    continue;
                                }
                                state = 19;
                                continue;

                            case (17) :
                                this.applySenderAddress(value);
                                state = 18;
                                return ;

                            case (19) :
                                attIdx = this.context.getAttribute("", "push-id");
                                if (attIdx >= 0)
                                {
                                    this.applyPushId(this.context.eatAttribute(attIdx));
                                    state = 22;
                                    continue;
                                }
                                // push-id is required. Without it, the text is dropped and the
                                // state stays at 19.
                                return ;

                            case (20) :
                                this.applyPushId(value);
                                state = 21;
                                return ;

                            case (22) :
                                attIdx = this.context.getAttribute("", "desc");
                                if (attIdx >= 0)
                                {
                                    this.applyDesc(this.context.eatAttribute(attIdx));
                                    state = 25;
                                    continue;
                                }
                                state = 25;
                                continue;

                            case (23) :
                                this.applyDesc(value);
                                state = 24;
                                return ;

                            case (26) :
                                state = 27;
                                continue;

                            case (28) :
                                this.revertToParentFromText(value);
                                return ;

                            // Text in any other state, such as 25 between child elements or 27
                            // before the end tag, is ignored.
                            default :
                                return ;
                        }
                    }
                        while (true);
            }
            catch (java.lang.RuntimeException e)
            {
                this.handleUnexpectedTextException(value, e);
                return ;
            }
        }

        /**
         * The nine apply methods for message-state are identical. collapse replaces whitespace
         * characters with spaces, folds runs of them into one and trims both ends, e.g. "
         * delivered \n" becomes "delivered". Any exception goes to handleParseConversionException.
         */
        private void applyMessageState1(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.messageState =

                    WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyMessageState2(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.messageState =

                    WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyMessageState3(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.messageState =

                    WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyMessageState4(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.messageState =

                    WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyMessageState5(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.messageState =

                    WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyMessageState6(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.messageState =

                    WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyMessageState7(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.messageState =

                    WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyMessageState8(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.messageState =

                    WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void applyMessageState9(java.lang.String value)
            throws org.xml.sax.SAXException {

            try
            {
                impl.messageState =

                    WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e)
            {
                handleParseConversionException(e);
            }
        }
    }

}
