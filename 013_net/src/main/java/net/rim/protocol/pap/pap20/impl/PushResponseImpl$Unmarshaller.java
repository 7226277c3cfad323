/*
 * Builds a PushResponseImpl from SAX-style parse events using a numbered state machine kept in the
 * inherited state field. State 0 waits for the push-response start tag. States 1 to 12 read the
 * reply-time, sender-name, sender-address and push-id attributes in that fixed order. States 13
 * and 14 take progress-note elements and then one response-result, state 15 waits for the closing
 * tag, and state 16 treats anything further as unknown. Each event method first steps through any
 * attribute states still pending, so attribute values are consumed from whichever event comes next
 * after the start tag.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PushResponseImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled in: every setter writes one of its fields, child results are
     * attached to it, and owner() returns it.
     */
    private final PushResponseImpl pushResponse;

    public PushResponseImpl$Unmarshaller(PushResponseImpl pushResponse, UnmarshallingContext unmarshallingContext)
    {
        super(unmarshallingContext, "-----------------");
        this.pushResponse = pushResponse;
    }
    
    /**
     * Starts the machine at state n instead of 0, so a handler can be created part-way through the
     * push-response structure.
     */
    protected PushResponseImpl$Unmarshaller(PushResponseImpl pushResponse, UnmarshallingContext unmarshallingContext, int n)
    {
        this(pushResponse, unmarshallingContext);
        this.state = n;
    }
    
    public Object owner()
    {
        return this.pushResponse;
    }
    
    /**
     * Consumes the push-response start tag, the pending attribute states and the child elements.
     * Unexpected elements go to the base class.
     */
    public void enterElement(final String s, final String localName, final String s3, final Attributes attributes) throws SAXException
    {
        // Attribute states fall through to the next one until an element can be consumed
        while (true) {
            switch (this.state) {
                case 0: {
                    // Names are compared with ==, which matches only when the caller passes the
                    // same String instances as these literals, such as interned names.
                    if ("push-response" == localName && "" == s) {
                        // Keeps the start tag's attributes in the context so states 1 to 10 can
                        // look them up and eat them; they stay there until state 15 pops them.
                        this.context.pushAttributes(attributes, false);
                        this.state = 1;
                        return;
                    }
                    super.enterElement(s, localName, s3, attributes);
                    return;
                }
                case 1: {
                    // reply-time is optional: a negative index means it is absent, and the machine
                    // moves on to sender-name without setting anything.
                    int attribute = this.context.getAttribute("", "reply-time");
                    if (attribute >= 0) {
                        this.setReplyTime(this.context.eatAttribute(attribute));
                    }
                    this.state = 4;
                    continue;
                }
                case 4: {
                    int attribute = this.context.getAttribute("", "sender-name");
                    if (attribute >= 0) {
                        this.setSenderName(this.context.eatAttribute(attribute));
                    }
                    this.state = 7;
                    continue;
                }
                case 7: {
                    int attribute = this.context.getAttribute("", "sender-address");
                    if (attribute >= 0) {
                        this.setSenderAddress(this.context.eatAttribute(attribute));
                    }
                    this.state = 10;
                    continue;
                }
                // push-id is the only attribute whose absence stops progress. Without it the
                // element goes to the base class and the state stays at 10.
                case 10: {
                    int attribute = this.context.getAttribute("", "push-id");
                    if (attribute >= 0) {
                        this.setPushId(this.context.eatAttribute(attribute));
                        this.state = 13;
                        continue;
                    }
                    super.enterElement(s, localName, s3, attributes);
                    return;
                }
                case 13: {
                    if ("progress-note" == localName && "" == s) {
                        // Each progress-note gets its own child unmarshaller and is appended to
                        // the list, so any number, including zero, are kept in document order. The
                        // class is loaded once by name and cached in the static field. 14 is
                        // passed as the state in which further progress-notes or the
                        // response-result are accepted.
                        pushResponse.getProgressNotes().add((ProgressNoteImpl)this.createChildUnmarshaller((PushResponseImpl.progressNoteImplClass==null)?(PushResponseImpl.progressNoteImplClass=PushResponseImpl.classForName("net.rim.protocol.pap.pap20.impl.ProgressNoteImpl")):PushResponseImpl.progressNoteImplClass, 14, s, localName, s3, attributes));
                        return;
                    }
                    // With no progress-note here, the machine moves straight to state 14, where a
                    // response-result may come first.
                    this.state = 14;
                    continue;
                }
                case 14: {
                    if ("progress-note" == localName && "" == s) {
                        pushResponse.getProgressNotes().add((ProgressNoteImpl)this.createChildUnmarshaller((PushResponseImpl.progressNoteImplClass==null)?(PushResponseImpl.progressNoteImplClass=PushResponseImpl.classForName("net.rim.protocol.pap.pap20.impl.ProgressNoteImpl")):PushResponseImpl.progressNoteImplClass, 14, s, localName, s3, attributes));
                        return;
                    }
                    if ("response-result" == localName && "" == s) {
                        // The response-result is stored in a single field, and 15 is passed so
                        // that after it only the closing push-response tag is expected. A second
                        // response-result would therefore not reach this branch.
                        pushResponse.responseResult = (ResponseResultImpl)this.createChildUnmarshaller((PushResponseImpl.responseResultImplClass==null)?(PushResponseImpl.responseResultImplClass=PushResponseImpl.classForName("net.rim.protocol.pap.pap20.impl.ResponseResultImpl")):PushResponseImpl.responseResultImplClass, 15, s, localName, s3, attributes);
                        return;
                    }
                    // Anything else in state 14 goes to the base class, for example an element
                    // before any progress-note or response-result has been seen.
                    super.enterElement(s, localName, s3, attributes);
                    return;
                }
                case 16: {
                    // Once the closing tag has been consumed, further elements are handled as
                    // unknown instead of reaching the base class.
                    this.handleUnknownElement(s, localName, s3, attributes);
                    return;
                }
                default: {
                    super.enterElement(s, localName, s3, attributes);
                    return;
                }
            }
        }
    }
    
    /**
     * Each setter normalises whitespace with the JAXB "replace" rule, which turns tab, CR and LF
     * into spaces. Any exception goes to handleParseException.
     */
    private void setSenderName(final String s) throws SAXException {
        try {
            this.pushResponse.senderName = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseException(ex);
        }
    }
    
    private void setPushId(final String s) throws SAXException {
        try {
            this.pushResponse.pushId = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseException(ex);
        }
    }
    
    private void setReplyTime(final String s) throws SAXException {
        try {
            this.pushResponse.replyTime = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseException(ex);
        }
    }
    
    private void setSenderAddress(final String s) throws SAXException {
        try {
            this.pushResponse.senderAddress = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseException(ex);
        }
    }
    
    /**
     * Steps through the pending attribute states the same way as enterElement. For example, a
     * self-closing <push-response push-id="x"/> drains states 1 to 13, then reaches state 14,
     * which has no case here, and goes to the base class because no response-result was seen.
     */
    public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 1: {
                    int attribute = this.context.getAttribute("", "reply-time");
                    if (attribute >= 0) {
                        this.setReplyTime(this.context.eatAttribute(attribute));
                    }
                    this.state = 4;
                    continue;
                }
                case 4: {
                    int attribute = this.context.getAttribute("", "sender-name");
                    if (attribute >= 0) {
                        this.setSenderName(this.context.eatAttribute(attribute));
                    }
                    this.state = 7;
                    continue;
                }
                case 7: {
                    int attribute = this.context.getAttribute("", "sender-address");
                    if (attribute >= 0) {
                        this.setSenderAddress(this.context.eatAttribute(attribute));
                    }
                    this.state = 10;
                    continue;
                }
                case 10: {
                    int attribute = this.context.getAttribute("", "push-id");
                    if (attribute >= 0) {
                        this.setPushId(this.context.eatAttribute(attribute));
                        this.state = 13;
                        continue;
                    }
                    super.leaveElement(s, s2, s3);
                    return;
                }
                // State 13 has no progress-note to wait for at an end tag, so it advances to 14
                // and lets the loop decide.
                case 13: {
                    this.state = 14;
                    continue;
                }
                case 15: {
                    // The closing tag is accepted only in state 15, which is reached only after a
                    // response-result child. Popping here balances the pushAttributes done in
                    // state 0.
                    if ("push-response" == s2 && "" == s) {
                        this.context.popAttributes();
                        this.state = 16;
                        return;
                    }
                    super.leaveElement(s, s2, s3);
                    return;
                }
                case 16: {
                    this.handleUnknownElement(s, s2, s3);
                    return;
                }
                default: {
                    super.leaveElement(s, s2, s3);
                    return;
                }
            }
        }
    }
    
    /**
     * Handles attributes reported as separate events. States 1, 4, 7 and 10 test the name and skip
     * the optional ones that do not match. Example: push-id arriving in state 1 fails reply-time
     * (to 4), sender-name (to 7) and sender-address (to 10), then matches and moves to 11 to wait
     * for its value.
     */
    public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 1: {
                    if ("reply-time" == s2 && "" == s) {
                        this.state = 2;
                        return;
                    }
                    this.state = 4;
                    continue;
                }
                case 4: {
                    if ("sender-name" == s2 && "" == s) {
                        this.state = 5;
                        return;
                    }
                    this.state = 7;
                    continue;
                }
                case 7: {
                    if ("sender-address" == s2 && "" == s) {
                        this.state = 8;
                        return;
                    }
                    this.state = 10;
                    continue;
                }
                // An unexpected attribute here, or a missing push-id, goes to the base class
                // rather than being skipped.
                case 10: {
                    if ("push-id" == s2 && "" == s) {
                        this.state = 11;
                        return;
                    }
                    super.enterAttribute(s, s2, s3);
                    return;
                }
                case 13: {
                    this.state = 14;
                    continue;
                }
                case 16: {
                    this.enterUnknownAttribute(s, s2, s3);
                    return;
                }
                default: {
                    super.enterAttribute(s, s2, s3);
                    return;
                }
            }
        }
    }
    
    /**
     * States 3, 6, 9 and 12 close the attribute whose value was read in states 2, 5, 8 and 11,
     * returning to the next attribute check. The other states step through pending attributes as
     * in the other event methods.
     */
    public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 1: {
                    int attribute = this.context.getAttribute("", "reply-time");
                    if (attribute >= 0) {
                        this.setReplyTime(this.context.eatAttribute(attribute));
                    }
                    this.state = 4;
                    continue;
                }
                // Only the matching reply-time end is accepted here; any other name goes to the
                // base class.
                case 3: {
                    if ("reply-time" == s2 && "" == s) {
                        this.state = 4;
                        return;
                    }
                    super.leaveAttribute(s, s2, s3);
                    return;
                }
                case 4: {
                    int attribute = this.context.getAttribute("", "sender-name");
                    if (attribute >= 0) {
                        this.setSenderName(this.context.eatAttribute(attribute));
                    }
                    this.state = 7;
                    continue;
                }
                case 6: {
                    if ("sender-name" == s2 && "" == s) {
                        this.state = 7;
                        return;
                    }
                    super.leaveAttribute(s, s2, s3);
                    return;
                }
                case 7: {
                    int attribute = this.context.getAttribute("", "sender-address");
                    if (attribute >= 0) {
                        this.setSenderAddress(this.context.eatAttribute(attribute));
                    }
                    this.state = 10;
                    continue;
                }
                case 9: {
                    if ("sender-address" == s2 && "" == s) {
                        this.state = 10;
                        return;
                    }
                    super.leaveAttribute(s, s2, s3);
                    return;
                }
                case 10: {
                    int attribute = this.context.getAttribute("", "push-id");
                    if (attribute >= 0) {
                        this.setPushId(this.context.eatAttribute(attribute));
                        this.state = 13;
                        continue;
                    }
                    super.leaveAttribute(s, s2, s3);
                    return;
                }
                case 12: {
                    if ("push-id" == s2 && "" == s) {
                        this.state = 13;
                        return;
                    }
                    super.leaveAttribute(s, s2, s3);
                    return;
                }
                case 13: {
                    this.state = 14;
                    continue;
                }
                case 16: {
                    this.leaveUnknownAttribute(s, s2, s3);
                    return;
                }
                default: {
                    super.leaveAttribute(s, s2, s3);
                    return;
                }
            }
        }
    }
    
    /**
     * States 2, 5, 8 and 11 take the text as the value of the attribute just entered, then move to
     * the matching state that waits for that attribute's end. States 1, 4, 7, 10 and 13 step
     * forward as in the other event methods.
     */
    public void handleText(final String s) throws SAXException {
        try {
            while (true) {
                switch (this.state) {
                    case 1: {
                        int attribute = this.context.getAttribute("", "reply-time");
                        if (attribute >= 0) {
                            this.setReplyTime(this.context.eatAttribute(attribute));
                        }
                        this.state = 4;
                        continue;
                    }
                    case 2: {
                        this.setReplyTime(s);
                        this.state = 3;
                        return;
                    }
                    case 4: {
                        int attribute = this.context.getAttribute("", "sender-name");
                        if (attribute >= 0) {
                            this.setSenderName(this.context.eatAttribute(attribute));
                        }
                        this.state = 7;
                        continue;
                    }
                    case 5: {
                        this.setSenderName(s);
                        this.state = 6;
                        return;
                    }
                    case 7: {
                        int attribute = this.context.getAttribute("", "sender-address");
                        if (attribute >= 0) {
                            this.setSenderAddress(this.context.eatAttribute(attribute));
                        }
                        this.state = 10;
                        continue;
                    }
                    case 8: {
                        this.setSenderAddress(s);
                        this.state = 9;
                        return;
                    }
                    case 10: {
                        int attribute = this.context.getAttribute("", "push-id");
                        if (attribute >= 0) {
                            this.setPushId(this.context.eatAttribute(attribute));
                            this.state = 13;
                            continue;
                        }
                        // In state 10 without a push-id, the text is dropped and the state stays
                        // at 10 instead of reaching the base class.
                        return;
                    }
                    case 11: {
                        this.setPushId(s);
                        this.state = 12;
                        return;
                    }
                    case 13: {
                        this.state = 14;
                        continue;
                    }
                    case 16: {
                        this.handleUnknownText(s);
                        return;
                    }
                    default:
                        // Text in other states is ignored
                        return;
                }
            }
        }
        catch (RuntimeException ex) {
            // Runtime failures from the setters or the context while handling text go to
            // handleTextException together with the text that caused them.
            this.handleTextException(s, ex);
        }
    }
}
