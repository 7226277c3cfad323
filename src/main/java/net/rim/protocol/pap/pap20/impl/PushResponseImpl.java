/*
 * Holds a push-response element (a push id, an optional reply time, sender name and sender
 * address, a list of progress notes and one response result) and converts it to and from XML.
 * serializeBody writes the element in the order the nested Unmarshaller reads it: the four
 * attributes, then the progress-note children, then the response-result child. The Unmarshaller is
 * a state machine driven by enterElement, leaveElement, enterAttribute, leaveAttribute and
 * handleText events. It writes parsed values straight into the fields of the instance it was
 * created for, and it hands child elements to ProgressNoteImpl and ResponseResultImpl handlers.
 * createRawValidator builds a validator from a grammar cached in a static field that all instances
 * share.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.pap.pap20.PushResponse;
import net.rim.protocol.pap.pap20.ResponseResult;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class PushResponseImpl implements PushResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * The Unmarshaller assigns these public fields directly as events arrive, not through the
     * setters. The four strings hold attribute text after whitespace replacement. When
     * serializing, a null reply time, sender name or sender address is left out, but pushId is
     * written either way.
     */
    public String pushId;
    /**
     * Stays null until getProgressNotes is first called, either by client code or by the
     * Unmarshaller when the first progress-note child arrives. serializeBody reads the field
     * directly and treats null as an empty list, so serializing never creates the list.
     */
    public ListImpl progressNotes;
    /**
     * The Unmarshaller sets this to the ResponseResultImpl built from the response-result child.
     * serializeBody casts it to JAXBObject and passes it to each of its three passes, after the
     * notes.
     */
    public ResponseResult responseResult;
    public String senderAddress;
    public String senderName;
    public String replyTime;
    public final static Class jaxbVersion = JAXBVersion.class;
    private static Grammar grammar;

    private final static Class getPushResponseClass()
    {
        return PushResponse.class;
    }

    /**
     * Together with ____jaxb_ri____getLocalName, this names the element. The Unmarshaller matches
     * start and end tags against the same URI and local name.
     */
    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "push-response";
    }

    public String getPushId()
    {
        return pushId;
    }

    public void setPushId(String value)
    {
        pushId = value;
    }

    /**
     * Creates the list lazily, so callers and the Unmarshaller's add calls never see null.
     * getProgressNotes and getProgressNote return this same live list, so anything added through
     * either one shows up in serialization.
     */
    public ListImpl getProgressNotes()
    {
        if (progressNotes == null) {
            progressNotes = new ListImpl(new ArrayList());
        }
        return progressNotes;
    }

    public List getProgressNote()
    {
        return getProgressNotes();
    }

    public ResponseResult getResponseResult()
    {
        return responseResult;
    }

    public void setResponseResult(ResponseResult value)
    {
        responseResult = value;
    }

    public String getSenderAddress()
    {
        return senderAddress;
    }

    public void setSenderAddress(String value)
    {
        senderAddress = value;
    }

    public String getSenderName()
    {
        return senderName;
    }

    public void setSenderName(String value)
    {
        senderName = value;
    }

    public String getReplyTime()
    {
        return replyTime;
    }

    public void setReplyTime(String value)
    {
        replyTime = value;
    }

    /**
     * Each call returns a new handler bound to this object and starting at state 0, so parsing
     * fills this instance instead of making a new one.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(this, context);
    }

    /**
     * Writes the element in three passes over the children: namespace URIs,
     * then attributes, then the body.
     */
    public void serializeBody(XMLSerializer target)
        throws SAXException
    {
        // len is read once from the field, without calling getProgressNotes, so a list that was
        // never used stays null. With no notes, len is 0 and each of the three loops below does
        // nothing.
        int idx = 0;
        int len = 0;
        if (progressNotes == null) {
            len = 0;
        } else {
            len = progressNotes.size();
        }
        // First pass: each child reports its namespace URIs before endNamespaceDecls closes the
        // declarations, so this pass must finish before any attribute is started.
        target.startElement("", "push-response");
        idx = 0;
        while (idx!= len) {
            target.childAsURIs(((JAXBObject) progressNotes.get(idx++)), "ProgressNote");
        }
        target.childAsURIs(((JAXBObject) responseResult), "ResponseResult");
        target.endNamespaceDecls();
        // The URI pass left idx at len. Resetting it here is what lets the attribute loop below
        // visit every note again.
        idx = 0;
        // Optional attributes are written only when non-null, in the order reply-time,
        // sender-name, sender-address, push-id. If text throws, the failure goes to
        // Util.handlePrintConversionException, and if that returns, endAttribute still runs, so
        // start and end stay paired.
        if (replyTime!= null) {
            target.startAttribute("", "reply-time");
            try {
                target.text(replyTime, "ReplyTime");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }
        if (senderName!= null) {
            target.startAttribute("", "sender-name");
            try {
                target.text(senderName, "SenderName");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }
        if (senderAddress!= null) {
            target.startAttribute("", "sender-address");
            try {
                target.text(senderAddress, "SenderAddress");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }
        // push-id has no null check, so it is always started as an attribute, unlike the three
        // optional ones above.
        target.startAttribute("", "push-id");
        try {
            target.text(pushId, "PushId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endAttribute();
        // Second pass: the children add their own attribute contributions after this element's
        // attributes, and all of them must come before endAttributes.
        while (idx!= len) {
            target.childAsAttributes(((JAXBObject) progressNotes.get(idx++)), "ProgressNote");
        }
        target.childAsAttributes(((JAXBObject) responseResult), "ResponseResult");
        target.endAttributes();
        // Reset again for the body pass. The notes are emitted first and the response result last,
        // which is the order the Unmarshaller accepts them in states 13 to 15.
        idx = 0;
        while (idx!= len) {
            target.childAsBody(((JAXBObject) progressNotes.get(idx++)), "ProgressNote");
        }
        target.childAsBody(((JAXBObject) responseResult), "ResponseResult");
        target.endElement();
    }

    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        int len = 0;
        if (progressNotes == null) {
            len = 0;
        } else {
            len = progressNotes.size();
        }
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        int len = 0;
        if (progressNotes == null) {
            len = 0;
        } else {
            len = progressNotes.size();
        }
    }

    public Class getPrimaryInterface()
    {
        return PushResponse.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        // The static grammar is built on the first call, and later calls reuse it. Each call wraps
        // it in a new REDocumentDeclaration.
        if (PushResponseImpl.grammar == null) {
            PushResponseImpl.grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(PushResponseImpl.grammar);
    }

    /**
     * State machine that reads a push-response element: its attributes
     * (reply-time, sender-name, sender-address, push-id), then any
     * progress-note children and the response-result child.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * The object being filled. Every parse method and every child spawn below writes into it.
         */
        public final PushResponseImpl pushResponse;

        public Unmarshaller(PushResponseImpl pushResponse, UnmarshallingContext context) {
            super(context, "-----------------");
            this.pushResponse = pushResponse;
        }

        /**
         * Starts the machine at the given state instead of 0. The state is assigned after
         * this(...) so that the normal setup runs first.
         */
        public Unmarshaller(PushResponseImpl pushResponse, UnmarshallingContext context, int state) {
            this(pushResponse, context);
            super.state = state;
        }

        public Object owner() {
            return pushResponse;
        }

        /**
         * States: 0 waits for the start tag. States 1, 4, 7 and 10 check reply-time, sender-name,
         * sender-address and push-id, in that order. States 13 and 14 accept progress-note
         * children, and 14 also accepts the response-result. State 15 waits for the end tag, and
         * 16 hands control back to the parent. continue re-runs the switch with the same event
         * after a state change, and a case that breaks sends the event to the base handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (super.state) {
                    case  1:
                        // Attributes are looked up by name in the set pushed at state 0, so their
                        // order in the tag does not matter. eatAttribute returns the text to
                        // parse, and a missing optional attribute simply moves on to the next
                        // check.
                        attIdx = super.context.getAttribute("", "reply-time");
                        if (attIdx >= 0) {
                            parseReplyTime(super.context.eatAttribute(attIdx));
                            super.state = 4;
                            continue;
                        }
                        super.state = 4;
                        continue;
                    case  4:
                        attIdx = super.context.getAttribute("", "sender-name");
                        if (attIdx >= 0) {
                            parseSenderName(super.context.eatAttribute(attIdx));
                            super.state = 7;
                            continue;
                        }
                        super.state = 7;
                        continue;
                    case  7:
                        attIdx = super.context.getAttribute("", "sender-address");
                        if (attIdx >= 0) {
                            parseSenderAddress(super.context.eatAttribute(attIdx));
                            super.state = 10;
                            continue;
                        }
                        super.state = 10;
                        continue;
                    case  10:
                        attIdx = super.context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            parsePushId(super.context.eatAttribute(attIdx));
                            super.state = 13;
                            continue;
                        }
                        // push-id is the only attribute with no skip. When it is missing, the
                        // switch breaks and the event goes to super.enterElement.
                        break;
                    case  0:
                        // Names are compared with ==, so they match only when the parser supplies
                        // interned strings. Returning at state 1 defers the attribute checks to
                        // the next event, which walks states 1 to 10 before being handled itself.
                        // The attributes pushed here are popped in leaveElement at state 15.
                        if (("push-response" == ___local)&&("" == ___uri)) {
                            super.context.pushAttributes(__atts, false);
                            super.state = 1;
                            return ;
                        }
                        break;
                    case  16:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  13:
                        if (("progress-note" == ___local)&&("" == ___uri)) {
                            // spawnChildFromEnterElement hands this start tag to a new
                            // ProgressNoteImpl handler. When that child finishes, this handler
                            // resumes at state 14, where more notes or the response-result may
                            // follow.
                            pushResponse.getProgressNotes().add(((ProgressNoteImpl) spawnChildFromEnterElement(((Class) ProgressNoteImpl.class), 14, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // Example: for <push-response push-id="x"><response-result/>, the inner
                        // start tag arrives at state 1. It passes 4, 7 and 10, where push-id is
                        // parsed, then reaches 13. It is not a note, so it moves to 14 and is
                        // taken as the response-result.
                        super.state = 14;
                        continue;
                    case  14:
                        if (("progress-note" == ___local)&&("" == ___uri)) {
                            pushResponse.getProgressNotes().add(((ProgressNoteImpl) spawnChildFromEnterElement(((Class) ProgressNoteImpl.class), 14, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("response-result" == ___local)&&("" == ___uri)) {
                            // The child resumes at 15, and enterElement has no case for 15. So a
                            // progress-note after the response-result, or a second
                            // response-result, reaches the base handler.
                            pushResponse.responseResult = ((ResponseResultImpl) spawnChildFromEnterElement(((Class) ResponseResultImpl.class), 15, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        private void parseSenderName(String value)
            throws SAXException
        {
            try {
                // WhiteSpaceProcessor.replace turns each tab, newline and carriage return into a
                // space without trimming. A failure goes to handleParseConversionException instead
                // of propagating directly.
                pushResponse.senderName = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void parsePushId(String value)
            throws SAXException
        {
            try {
                // Same conversion as parseSenderName, but it writes pushId. It is called both for
                // the pushed attribute and for text that arrives in state 11.
                pushResponse.pushId = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void parseReplyTime(String value)
            throws SAXException
        {
            try {
                pushResponse.replyTime = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void parseSenderAddress(String value)
            throws SAXException
        {
            try {
                pushResponse.senderAddress = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The end tag is accepted only at state 15. Example: <push-response push-id="x"/> walks 1
         * to 10, parses push-id, then goes 13 to 14. State 14 has no case here, so this end tag
         * goes to super.leaveElement, because no response-result was read.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (super.state) {
                    case  15:
                        if (("push-response" == ___local)&&("" == ___uri)) {
                            // Pops the attribute set pushed at state 0. From state 16, any later
                            // event is handed to the parent.
                            super.context.popAttributes();
                            super.state = 16;
                            return ;
                        }
                        break;
                    case  13:
                        super.state = 14;
                        continue;
                    case  10:
                        attIdx = super.context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            parsePushId(super.context.eatAttribute(attIdx));
                            super.state = 13;
                            continue;
                        }
                        break;
                    case  7:
                        attIdx = super.context.getAttribute("", "sender-address");
                        if (attIdx >= 0) {
                            parseSenderAddress(super.context.eatAttribute(attIdx));
                            super.state = 10;
                            continue;
                        }
                        super.state = 10;
                        continue;
                    case  4:
                        attIdx = super.context.getAttribute("", "sender-name");
                        if (attIdx >= 0) {
                            parseSenderName(super.context.eatAttribute(attIdx));
                            super.state = 7;
                            continue;
                        }
                        super.state = 7;
                        continue;
                    case  1:
                        attIdx = super.context.getAttribute("", "reply-time");
                        if (attIdx >= 0) {
                            parseReplyTime(super.context.eatAttribute(attIdx));
                            super.state = 4;
                            continue;
                        }
                        super.state = 4;
                        continue;
                    case  16:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles attributes that arrive as separate events. A matching name enters its
         * text-reading state (2, 5, 8 or 11), and a non-matching name skips that slot. Example:
         * push-id at state 1 fails the reply-time, sender-name and sender-address checks, passes
         * 4, 7 and 10, and lands in 11.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (super.state) {
                    // Once all attributes are checked, 13 becomes 14. State 14 has no case here,
                    // so a late attribute reaches super.enterAttribute.
                    case  13:
                        super.state = 14;
                        continue;
                    case  10:
                        // Only push-id is accepted at 10. Any other name breaks to the base
                        // handler instead of skipping ahead.
                        if (("push-id" == ___local)&&("" == ___uri)) {
                            super.state = 11;
                            return ;
                        }
                        break;
                    case  7:
                        if (("sender-address" == ___local)&&("" == ___uri)) {
                            super.state = 8;
                            return ;
                        }
                        super.state = 10;
                        continue;
                    case  4:
                        if (("sender-name" == ___local)&&("" == ___uri)) {
                            super.state = 5;
                            return ;
                        }
                        super.state = 7;
                        continue;
                    case  1:
                        if (("reply-time" == ___local)&&("" == ___uri)) {
                            super.state = 2;
                            return ;
                        }
                        super.state = 4;
                        continue;
                    case  16:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * States 3, 6, 9 and 12 close the attribute whose text was just read and advance to the
         * next check, with 12 moving on to 13. The cases for 1, 4, 7 and 10 repeat the lookup walk
         * from enterElement.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (super.state) {
                    case  13:
                        super.state = 14;
                        continue;
                    case  12:
                        if (("push-id" == ___local)&&("" == ___uri)) {
                            super.state = 13;
                            return ;
                        }
                        break;
                    case  10:
                        attIdx = super.context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            parsePushId(super.context.eatAttribute(attIdx));
                            super.state = 13;
                            continue;
                        }
                        break;
                    case  9:
                        if (("sender-address" == ___local)&&("" == ___uri)) {
                            super.state = 10;
                            return ;
                        }
                        break;
                    case  7:
                        attIdx = super.context.getAttribute("", "sender-address");
                        if (attIdx >= 0) {
                            parseSenderAddress(super.context.eatAttribute(attIdx));
                            super.state = 10;
                            continue;
                        }
                        super.state = 10;
                        continue;
                    case  6:
                        if (("sender-name" == ___local)&&("" == ___uri)) {
                            super.state = 7;
                            return ;
                        }
                        break;
                    case  4:
                        attIdx = super.context.getAttribute("", "sender-name");
                        if (attIdx >= 0) {
                            parseSenderName(super.context.eatAttribute(attIdx));
                            super.state = 7;
                            continue;
                        }
                        super.state = 7;
                        continue;
                    case  3:
                        if (("reply-time" == ___local)&&("" == ___uri)) {
                            super.state = 4;
                            return ;
                        }
                        break;
                    case  1:
                        attIdx = super.context.getAttribute("", "reply-time");
                        if (attIdx >= 0) {
                            parseReplyTime(super.context.eatAttribute(attIdx));
                            super.state = 4;
                            continue;
                        }
                        super.state = 4;
                        continue;
                    case  16:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * States 2, 5, 8 and 11 receive an attribute's text and store it with whitespace
         * replacement, with no value check. Text in a state with no case, such as 0, 14 or 15,
         * leaves the loop and is dropped. A RuntimeException raised while parsing goes to
         * handleUnexpectedTextException.
         */
        public void handleText(String value) throws SAXException {
            try {
                int attIdx;
                while (true) {
                    switch (super.state) {
                        case  13:
                            super.state = 14;
                            continue;
                        case  11:
                            parsePushId(value);
                            super.state = 12;
                            return ;
                        case  10:
                            attIdx = super.context.getAttribute("", "push-id");
                            if (attIdx >= 0) {
                                parsePushId(super.context.eatAttribute(attIdx));
                                super.state = 13;
                                continue;
                            }
                            // Without push-id, the text is dropped here instead of being passed
                            // on, and the state stays at 10.
                            return ;
                        case  8:
                            parseSenderAddress(value);
                            super.state = 9;
                            return ;
                        case  7:
                            attIdx = super.context.getAttribute("", "sender-address");
                            if (attIdx >= 0) {
                                parseSenderAddress(super.context.eatAttribute(attIdx));
                                super.state = 10;
                                continue;
                            }
                            super.state = 10;
                            continue;
                        case  5:
                            parseSenderName(value);
                            super.state = 6;
                            return ;
                        case  4:
                            attIdx = super.context.getAttribute("", "sender-name");
                            if (attIdx >= 0) {
                                parseSenderName(super.context.eatAttribute(attIdx));
                                super.state = 7;
                                continue;
                            }
                            super.state = 7;
                            continue;
                        case  2:
                            parseReplyTime(value);
                            super.state = 3;
                            return ;
                        case  1:
                            attIdx = super.context.getAttribute("", "reply-time");
                            if (attIdx >= 0) {
                                parseReplyTime(super.context.eatAttribute(attIdx));
                                super.state = 4;
                                continue;
                            }
                            super.state = 4;
                            continue;
                        case  16:
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
