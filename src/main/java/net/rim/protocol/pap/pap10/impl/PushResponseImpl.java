/*
 * Maps a push-response XML element to and from an object with four string attributes (reply-time,
 * sender-name, sender-address, push-id), a list of progress-note children and one response-result
 * child. serializeBody writes the element in three passes over the same children: namespace URIs,
 * then attributes (this element's own first), then bodies. The nested Unmarshaller is a state
 * machine fed by SAX-style callbacks. It fills the public fields of the object it was built with,
 * reading the attributes in a fixed order, then progress-note elements, then response-result.
 * After the end tag it hands further events back to its parent.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.List;

import net.rim.protocol.pap.pap10.PushResponse;
import net.rim.protocol.pap.pap10.ResponseResult;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

import com.sun.xml.bind.WhiteSpaceProcessor;

/**
 * The public fields are written directly by the nested Unmarshaller, not through the setters, so
 * any check or side effect added to a setter would be bypassed during unmarshalling.
 */
public class PushResponseImpl implements PushResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Stays null until getProgressNotes or the first parsed progress-note creates it.
     * serializeBody reads the field directly and counts a null list as zero notes, so serializing
     * does not create the list.
     */
    public com.sun.xml.bind.util.ListImpl progressNotes;
    public String senderName;
    public String pushId;
    public String senderAddress;
    public String replyTime;
    public ResponseResult responseResult;
    public final static java.lang.Class version = (net.rim.protocol.pap.pap10.impl.JAXBVersion.class);
    /**
     * Shared by every instance and filled on the first createRawValidator call.
     */
    private static Grammar grammar;

    /**
     * Each call returns a new REDocumentDeclaration, but all of them wrap the same cached Grammar,
     * so deserialization happens once per class.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * The empty namespace and the local name below are the same pair that serializeBody writes and
     * the Unmarshaller compares against. Changing one without the others stops written output from
     * being read back.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "push-response";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The XMLSerializer calls follow this order: startElement, every child's URI pass,
     * endNamespaceDecls, this element's attributes, every child's attribute pass, endAttributes,
     * every child's body pass, endElement. Within each of the three child passes the notes come
     * first in list order and response-result comes last.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int idx1 = 0;
        // Computed once and used as the bound of all three note loops. With three notes, each loop
        // visits indexes 0, 1 and 2 and stops when the index equals 3.
        final int len1 = ((this.progressNotes == null)?0 :this.progressNotes.size());
        context.startElement("", "push-response");
        int idx_0 = 0;
        for (; idx_0 != len1; idx_0 += 1) {
            context.childAsURIs(((JAXBObject) this.progressNotes.get(idx_0)), "ProgressNote");
        }
        context.childAsURIs(((JAXBObject) this.responseResult), "ResponseResult");
        // Placed after every child has contributed its URIs and before the first startAttribute
        // below.
        context.endNamespaceDecls();
        int idx_1 = 0;
        // The three optional attributes are written only when non-null, in the order reply-time,
        // sender-name, sender-address, with push-id last. This matches the slot order in which the
        // Unmarshaller reads them.
        if (this.replyTime!= null) {
            context.startAttribute("", "reply-time");
            try {
                context.text(this.replyTime, "ReplyTime");
            } catch (java.lang.Exception ex_4) {
                // A failed text conversion is passed to handlePrintConversionException, and the
                // attribute is still closed by endAttribute below.
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, ex_4, context);
            }
            context.endAttribute();
        }
        if (this.senderName!= null) {
            context.startAttribute("", "sender-name");
            try {
                context.text(this.senderName, "SenderName");
            } catch (java.lang.Exception ex_5) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, ex_5, context);
            }
            context.endAttribute();
        }
        if (this.senderAddress!= null) {
            context.startAttribute("", "sender-address");
            try {
                context.text(this.senderAddress, "SenderAddress");
            } catch (java.lang.Exception ex_6) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, ex_6, context);
            }
            context.endAttribute();
        }
        // Unlike the three attributes above, push-id has no null check, so it is started and
        // written on every call.
        context.startAttribute("", "push-id");
        try {
            context.text(this.pushId, "PushId");
        } catch (java.lang.Exception ex_7) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, ex_7, context);
        }
        context.endAttribute();
        int idx_2 = 0;
        for (; idx_2 != len1; idx_2 += 1) {
            // Children add their attributes only after this element's own attributes, and before
            // endAttributes closes the start tag.
            context.childAsAttributes(((JAXBObject) this.progressNotes.get(idx_2)), "ProgressNote");
        }
        context.childAsAttributes(((JAXBObject) this.responseResult), "ResponseResult");
        context.endAttributes();
        int idx_4 = 0;
        for (; idx_4 != len1; idx_4 += 1) {
            // Body pass: notes are written before response-result, the only order the Unmarshaller
            // accepts, since it takes no progress-note after response-result.
            context.childAsBody(((JAXBObject) this.progressNotes.get(idx_4)), "ProgressNote");
        }
        context.childAsBody(((JAXBObject) this.responseResult), "ResponseResult");
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int idx1 = 0;
        final int len1 = ((this.progressNotes == null)?0 :this.progressNotes.size());
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int idx1 = 0;
        final int len1 = ((this.progressNotes == null)?0 :this.progressNotes.size());
    }

    /**
     * Returns the PushResponse interface, not this implementation class.
     */
    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.pap.pap10.PushResponse.class);
    }

    private final static java.lang.Class pushResponseClass() {
        return (net.rim.protocol.pap.pap10.PushResponse.class);
    }

    public String getPushId() {
        return this.pushId;
    }

    public void setPushId(String value) {
        this.pushId = value;
    }

    public net.rim.protocol.pap.pap10.ResponseResult getResponseResult() {
        return this.responseResult;
    }

    public void setResponseResult(net.rim.protocol.pap.pap10.ResponseResult value) {
        this.responseResult = value;
    }

    public String getSenderName() {
        return this.senderName;
    }

    public void setSenderName(String value) {
        this.senderName = value;
    }

    public String getReplyTime() {
        return this.replyTime;
    }

    public void setReplyTime(String value) {
        this.replyTime = value;
    }

    /**
     * Creates the list on the first call and returns the same instance afterwards. Additions made
     * through this method or getProgressNote are therefore what serializeBody later writes.
     */
    public com.sun.xml.bind.util.ListImpl getProgressNotes() {
        if (this.progressNotes == null) {
            this.progressNotes = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return this.progressNotes;
    }

    public List getProgressNote() {
        return this.getProgressNotes();
    }

    public String getSenderAddress() {
        return this.senderAddress;
    }

    public void setSenderAddress(String value) {
        this.senderAddress = value;
    }

    /**
     * Unmarshals one push-response element into the PushResponseImpl given to the constructor.
     * State 0 waits for the start tag. States 1, 4, 7 and 10 are the slots for reply-time,
     * sender-name, sender-address and push-id. The pairs 2/3, 5/6, 8/9 and 11/12 mean the handler
     * is inside the matching attribute. States 13 and 14 take progress-note children. State 15
     * follows response-result and waits for the end tag, and state 16 hands events to the parent.
     */
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled. owner() returns it, and the parse methods write its fields.
         */
        public final PushResponseImpl pushResponse;

        public Unmarshaller(PushResponseImpl pushResponse, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "-----------------");
            this.pushResponse = pushResponse;
        }

        /**
         * Overwrites the state set through this(...), so a caller can resume the machine at any
         * state.
         */
        public Unmarshaller(PushResponseImpl pushResponse, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
            this(pushResponse, context);
            this.state = state;
        }

        public Object owner() {
            return pushResponse;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // Each case does one of three things. It returns after handling the event, or it sets
            // a new state and continues so the same event is retried in that state, or it breaks
            // so super.enterElement handles the event. The loop ends only through a return or the
            // break after super.
            while (true) {
                switch (this.state) {
                case  13:
                    // Names are compared with ==, so only the same String instance as the literal
                    // matches. An equal string held in another instance falls past this check.
                    if (("progress-note" == ___local)&&("" == ___uri)) {
                        // Each progress-note child is spawned as a ProgressNoteImpl and added to
                        // the list at once. The value 14 is passed as the state argument, which is
                        // the state that accepts further notes or response-result.
                        pushResponse.getProgressNotes().add(((ProgressNoteImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.ProgressNoteImpl.class), 14, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    // When this is not a note, the handler moves to state 14 and retries the same
                    // element there, where response-result is also accepted.
                    this.state = 14;
                    continue;
                case  0:
                    if (("push-response" == ___local)&&("" == ___uri)) {
                        // The element's attributes are pushed so that the slot lookups in states
                        // 1, 4, 7 and 10 read them. The matching pop happens in state 15 of
                        // leaveElement.
                        this.context.pushAttributes(__atts, false);
                        this.state = 1;
                        return ;
                    }
                    break;
                case  7:
                    // The reply-time, sender-name and sender-address slots are optional: whether
                    // or not the attribute is present, the slot advances within the same call.
                    // eatAttribute returns the value, which is stored without passing through the
                    // inner attribute states.
                    int idx_3 = this.context.getAttribute("", "sender-address");
                    if (idx_3 >= 0) {
                        this.parseSenderAddress(this.context.eatAttribute(idx_3));
                        this.state = 10;
                        continue;
                    }
                    this.state = 10;
                    continue;
                case  10:
                    int idx_4 = this.context.getAttribute("", "push-id");
                    if (idx_4 >= 0) {
                        this.parsePushId(this.context.eatAttribute(idx_4));
                        this.state = 13;
                        continue;
                    }
                    // push-id is required. Without it, the first child start tag stops here and
                    // goes to super.enterElement instead of reaching the content states.
                    break;
                case  14:
                    if (("progress-note" == ___local)&&("" == ___uri)) {
                        pushResponse.getProgressNotes().add(((ProgressNoteImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.ProgressNoteImpl.class), 14, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    // response-result moves to state 15, which has no enterElement case. Any
                    // element after it, including another progress-note, therefore goes to
                    // super.enterElement.
                    if (("response-result" == ___local)&&("" == ___uri)) {
                        pushResponse.responseResult = ((ResponseResultImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.ResponseResultImpl.class), 15, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    break;
                case  1:
                    int idx_0 = this.context.getAttribute("", "reply-time");
                    if (idx_0 >= 0) {
                        this.parseReplyTime(this.context.eatAttribute(idx_0));
                        this.state = 4;
                        continue;
                    }
                    this.state = 4;
                    continue;
                case  4:
                    int idx_1_1 = this.context.getAttribute("", "sender-name");
                    if (idx_1_1 >= 0) {
                        this.parseSenderName(this.context.eatAttribute(idx_1_1));
                        this.state = 7;
                        continue;
                    }
                    this.state = 7;
                    continue;
                case  16:
                    // In state 16 the element is finished, so the event belongs to the parent
                    // handler.
                    this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Pending attribute slots are drained first when the end tag arrives. The tag itself is
         * accepted only in state 15, after response-result, so an element with no response-result
         * child ends up at super.leaveElement.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (this.state) {
                case  1:
                    int idx_0 = this.context.getAttribute("", "reply-time");
                    if (idx_0 >= 0) {
                        this.parseReplyTime(this.context.eatAttribute(idx_0));
                        this.state = 4;
                        continue;
                    }
                    this.state = 4;
                    continue;
                case  4:
                    int idx_1 = this.context.getAttribute("", "sender-name");
                    if (idx_1 >= 0) {
                        this.parseSenderName(this.context.eatAttribute(idx_1));
                        this.state = 7;
                        continue;
                    }
                    this.state = 7;
                    continue;
                case  7:
                    int idx_2 = this.context.getAttribute("", "sender-address");
                    if (idx_2 >= 0) {
                        this.parseSenderAddress(this.context.eatAttribute(idx_2));
                        this.state = 10;
                        continue;
                    }
                    this.state = 10;
                    continue;
                case  16:
                    this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  15:
                    if (("push-response" == ___local)&&("" == ___uri)) {
                        // Pops the attribute set pushed at the start tag. Keeping push and pop
                        // paired leaves the parent's attributes current for its own lookups.
                        this.context.popAttributes();
                        this.state = 16;
                        return ;
                    }
                    break;
                case  10:
                    int idx_3 = this.context.getAttribute("", "push-id");
                    if (idx_3 >= 0) {
                        this.parsePushId(this.context.eatAttribute(idx_3));
                        this.state = 13;
                        continue;
                    }
                    break;
                // State 14 has no leaveElement case, so this continue hands the end tag to
                // super.leaveElement.
                case  13:
                    this.state = 14;
                    continue;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * A name that does not match the current slot skips that slot, so attribute events must
         * come in slot order. An unmatched name in slot 10, and any event in a state that is
         * neither a slot nor 16, goes to super.enterAttribute.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (this.state) {
                case  1:
                    if (("reply-time" == ___local)&&("" == ___uri)) {
                        this.state = 2;
                        return ;
                    }
                    this.state = 4;
                    continue;
                case  13:
                    this.state = 14;
                    continue;
                case  4:
                    if (("sender-name" == ___local)&&("" == ___uri)) {
                        this.state = 5;
                        return ;
                    }
                    this.state = 7;
                    continue;
                case  7:
                    if (("sender-address" == ___local)&&("" == ___uri)) {
                        this.state = 8;
                        return ;
                    }
                    this.state = 10;
                    continue;
                case  10:
                    if (("push-id" == ___local)&&("" == ___uri)) {
                        this.state = 11;
                        return ;
                    }
                    break;
                case  16:
                    this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * States 3, 6, 9 and 12 close the attribute whose text has just been read and move on to
         * the next slot. The slot states drain pending attributes the same way the other callbacks
         * do.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (this.state) {
                case  1:
                    int idx_0 = this.context.getAttribute("", "reply-time");
                    if (idx_0 >= 0) {
                        this.parseReplyTime(this.context.eatAttribute(idx_0));
                        this.state = 4;
                        continue;
                    }
                    this.state = 4;
                    continue;
                case  3:
                    if (("reply-time" == ___local)&&("" == ___uri)) {
                        this.state = 4;
                        return ;
                    }
                    break;
                case  4:
                    int idx_1 = this.context.getAttribute("", "sender-name");
                    if (idx_1 >= 0) {
                        this.parseSenderName(this.context.eatAttribute(idx_1));
                        this.state = 7;
                        continue;
                    }
                    this.state = 7;
                    continue;
                case  6:
                    if (("sender-name" == ___local)&&("" == ___uri)) {
                        this.state = 7;
                        return ;
                    }
                    break;
                case  7:
                    int idx_2 = this.context.getAttribute("", "sender-address");
                    if (idx_2 >= 0) {
                        this.parseSenderAddress(this.context.eatAttribute(idx_2));
                        this.state = 10;
                        continue;
                    }
                    this.state = 10;
                    continue;
                case  16:
                    this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  10:
                    int idx_3 = this.context.getAttribute("", "push-id");
                    if (idx_3 >= 0) {
                        this.parsePushId(this.context.eatAttribute(idx_3));
                        this.state = 13;
                        continue;
                    }
                    break;
                case  12:
                    if (("push-id" == ___local)&&("" == ___uri)) {
                        this.state = 13;
                        return ;
                    }
                    break;
                case  13:
                    this.state = 14;
                    continue;
                case  9:
                    if (("sender-address" == ___local)&&("" == ___uri)) {
                        this.state = 10;
                        return ;
                    }
                    break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Attribute text is stored here with no datatype check. A break leaves the switch and then
         * the loop, so text in a state with no case, such as 14 between child elements, is dropped
         * without calling super. A RuntimeException is passed to handleUnexpectedTextException.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                while (true) {
                    switch (this.state) {
                    case  1:
                        int idx_0 = this.context.getAttribute("", "reply-time");
                        if (idx_0 >= 0) {
                            this.parseReplyTime(this.context.eatAttribute(idx_0));
                            this.state = 4;
                        }
                        this.state = 4;
                        continue;
                    case  10:
                        int idx_3 = this.context.getAttribute("", "push-id");
                        if (idx_3 >= 0) {
                            this.parsePushId(this.context.eatAttribute(idx_3));
                            this.state = 13;
                            continue;
                        }
                        // Without push-id, text arriving in slot 10 is also dropped, with no call
                        // to super.
                        break;
                    case  2:
                        // Reply-time text is stored in state 2, and state 3 then waits for
                        // leaveAttribute of reply-time.
                        this.parseReplyTime(value);
                        this.state = 3;
                        break;
                    case  5:
                        this.parseSenderName(value);
                        this.state = 6;
                        break;
                    case  11:
                        this.parsePushId(value);
                        this.state = 12;
                        break;
                    case  16:
                        this.revertToParentFromText(value);
                        break;
                    case  4:
                        int idx_1 = this.context.getAttribute("", "sender-name");
                        if (idx_1 >= 0) {
                            this.parseSenderName(this.context.eatAttribute(idx_1));
                            this.state = 7;
                        }
                        this.state = 7;
                        continue;
                    case  13:
                        this.state = 14;
                        continue;
                    case  7:
                        int idx_2 = this.context.getAttribute("", "sender-address");
                        if (idx_2 >= 0) {
                            this.parseSenderAddress(this.context.eatAttribute(idx_2));
                            this.state = 10;
                        }
                        this.state = 10;
                        continue;
                    case  8:
                        this.parseSenderAddress(value);
                        this.state = 9;
                        break;
                    }
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                this.handleUnexpectedTextException(value, e);
            }
        }

        /**
         * All four parse methods store the value after WhiteSpaceProcessor.replace, which turns
         * tab, newline and carriage return into spaces without trimming: "id\n42 " becomes "id 42
         * ". If the conversion fails, handleParseConversionException is called and the field keeps
         * its earlier value.
         */
        private void parseSenderAddress(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                pushResponse.senderAddress = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                this.handleParseConversionException(e);
            }
        }

        private void parseSenderName(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                pushResponse.senderName = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                this.handleParseConversionException(e);
            }
        }

        private void parseReplyTime(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                pushResponse.replyTime = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                this.handleParseConversionException(e);
            }
        }

        private void parsePushId(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                pushResponse.pushId = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                this.handleParseConversionException(e);
            }
        }

    }

}
