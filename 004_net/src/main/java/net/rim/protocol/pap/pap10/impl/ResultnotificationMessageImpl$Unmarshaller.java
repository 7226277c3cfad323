/*
 * Fills a ResultnotificationMessageImpl from SAX-style events with a numbered state machine whose
 * position is held in the inherited state field. enterElement accepts the
 * resultnotification-message start tag and saves its attributes. Those attributes are then read in
 * a fixed order on whatever event comes next: code, received-time, message-state, event-time,
 * sender-name, sender-address, push-id, desc. After them comes a required address child and an
 * optional quality-of-service child. When an optional item is absent, a method advances the state
 * and calls itself again with the same event, so one event can cross several states.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// State machine that unmarshals a resultnotification-message element, its attributes and its child elements.
public class ResultnotificationMessageImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    /**
     * Target object; the read methods assign its fields directly, and owner() hands this same
     * instance back to the unmarshalling runtime.
     */
    private final ResultnotificationMessageImpl message;

    /**
     * Starts a handler for a new element; the inherited state keeps its default, so the first
     * event it expects is the resultnotification-message start tag handled in state 0.
     */
    public ResultnotificationMessageImpl$Unmarshaller(ResultnotificationMessageImpl message, UnmarshallingContext context)
    {
        // The second argument is passed through unchanged to the base class.
        super(context, "-----------------------------");
        // Every read method and the child assignments in enterElement write through this
        // reference, so it must be set before any event is dispatched.
        this.message = message;
        return ;
    }

    /**
     * Builds a handler that resumes part-way through the element. The caller supplies a state
     * number from the scheme used in the switch statements below, such as 4 to begin at the
     * received-time attribute.
     */
    protected ResultnotificationMessageImpl$Unmarshaller(ResultnotificationMessageImpl message, UnmarshallingContext context, int state)
    {
        // Runs the public constructor first so context and message are in place, then overwrites
        // the starting state.
        this(message, context);
        super.state = state;
        return ;
    }

    /**
     * Reports which object this handler is filling, namely the message passed to the constructor.
     */
    public Object owner()
    {
        return this.message;
    }

    /**
     * Handles a start tag. For a child start tag, the case for the current state either reads
     * pending attributes or binds the child. A child start tag can arrive while attributes are
     * still unread, because state 0 only stores them.
     */
    public void enterElement(String uri, String local, String qname, Attributes atts)
      throws SAXException
    {
        // The local copy fixes which case runs, even though the case itself may change super.state
        // before recursing.
        int currentState = super.state;
        switch (currentState) {
            case 0:
                // Both checks compare references with !=, not equals. A match therefore needs the
                // uri and local strings to be the same interned instances as these literals; an
                // equal but non-interned string is treated as a mismatch.
                if ((("resultnotification-message" != local) || ("" != uri))) {
                    break;
                } else {
                    // Saves the element's attributes in the context without reading them. Later
                    // cases pull each one out with getAttribute and eatAttribute when the next
                    // event arrives.
                    super.context.pushAttributes(atts, false);
                    // State 1 means that attributes are pending. The next event of any kind starts
                    // the attribute reads with code.
                    super.state = 1;
                    return;
                }
            case 1:
                // code is required. If getAttribute returns a negative index, the switch breaks
                // and the event falls through to the base class handler after it.
                int codeIndex = super.context.getAttribute("", "code");
                if (codeIndex < 0) {
                    break;
                } else {
                    // eatAttribute hands back the attribute's value, which is stored, and the
                    // state moves on to 4. The recursive call then offers the same start tag to
                    // the next attribute step.
                    this.readCode(super.context.eatAttribute(codeIndex));
                    super.state = 4;
                    this.enterElement(uri, local, qname, atts);
                    return;
                }
            // received-time is optional. Whether or not it is present, the state becomes 7 and the
            // same event is re-dispatched.
            case 4:
                int receivedTimeIndex = super.context.getAttribute("", "received-time");
                if (receivedTimeIndex < 0) {
                    super.state = 7;
                    this.enterElement(uri, local, qname, atts);
                    return;
                } else {
                    this.readReceivedTime(super.context.eatAttribute(receivedTimeIndex));
                    super.state = 7;
                    this.enterElement(uri, local, qname, atts);
                    return;
                }
            // message-state is required, and unlike the other attributes its value is not eaten
            // here. After consumeAttribute, the event goes to the context's current handler. The
            // value itself is checked later, in handleText state 8, and leaveAttribute state 9
            // moves on to 10.
            case 7:
                int messageStateIndex = super.context.getAttribute("", "message-state");
                if (messageStateIndex < 0) {
                    break;
                } else {
                    super.context.consumeAttribute(messageStateIndex);
                    // Forwards to whatever handler the context now considers current, rather than
                    // recursing on this object directly.
                    super.context.getCurrentHandler().enterElement(uri, local, qname, atts);
                    return;
                }
            // event-time, sender-name and sender-address are each optional and follow the same
            // pattern, so a missing one just advances the state by three.
            case 10:
                int eventTimeIndex = super.context.getAttribute("", "event-time");
                if (eventTimeIndex < 0) {
                    super.state = 13;
                    this.enterElement(uri, local, qname, atts);
                    return;
                } else {
                    this.readEventTime(super.context.eatAttribute(eventTimeIndex));
                    super.state = 13;
                    this.enterElement(uri, local, qname, atts);
                    return;
                }
            case 13:
                int senderNameIndex = super.context.getAttribute("", "sender-name");
                if (senderNameIndex < 0) {
                    super.state = 16;
                    this.enterElement(uri, local, qname, atts);
                    return;
                } else {
                    this.readSenderName(super.context.eatAttribute(senderNameIndex));
                    super.state = 16;
                    this.enterElement(uri, local, qname, atts);
                    return;
                }
            case 16:
                int senderAddressIndex = super.context.getAttribute("", "sender-address");
                if (senderAddressIndex < 0) {
                    super.state = 19;
                    this.enterElement(uri, local, qname, atts);
                    return;
                } else {
                    this.readSenderAddress(super.context.eatAttribute(senderAddressIndex));
                    super.state = 19;
                    this.enterElement(uri, local, qname, atts);
                    return;
                }
            // push-id is the third required attribute. If it is missing, the switch breaks to the
            // base class handler, just as it does for code and message-state.
            case 19:
                int pushIdIndex = super.context.getAttribute("", "push-id");
                if (pushIdIndex < 0) {
                    break;
                } else {
                    this.readPushId(super.context.eatAttribute(pushIdIndex));
                    super.state = 22;
                    this.enterElement(uri, local, qname, atts);
                    return;
                }
            // desc is optional. Once it is handled, state 25 means all eight attributes are done
            // and a child element is expected.
            case 22:
                int descIndex = super.context.getAttribute("", "desc");
                if (descIndex < 0) {
                    super.state = 25;
                    this.enterElement(uri, local, qname, atts);
                    return;
                } else {
                    this.readDesc(super.context.eatAttribute(descIndex));
                    super.state = 25;
                    this.enterElement(uri, local, qname, atts);
                    return;
                }
            // The first child must be address. Any other start tag at this point breaks to the
            // base class handler.
            case 25:
                if ((("address" != local) || ("" != uri))) {
                    break;
                } else {
                    // The child is built by ZxYW from the AddressImpl class and its result is
                    // stored. The value 26 passed along is the state whose case looks for the
                    // optional quality-of-service child.
                    this.message.address = ((AddressImpl) this.ZxYW(AddressImpl.class, 26, uri, local, qname, atts));
                    return;
                }
            // quality-of-service is optional. If another tag arrives, the state becomes 27 and the
            // event is re-dispatched, and state 27 has no case here, so it reaches the base class
            // handler.
            case 26:
                if ((("quality-of-service" != local) || ("" != uri))) {
                    super.state = 27;
                    this.enterElement(uri, local, qname, atts);
                    return;
                } else {
                    // As with address, the child is built by ZxYW. The value 27 is the state at
                    // which leaveElement waits for the parent's end tag.
                    this.message.qualityOfService = ((QualityOfServiceImpl) this.ZxYW(QualityOfServiceImpl.class, 27, uri, local, qname, atts));
                    return;
                }
            // State 28 is reached only after the resultnotification-message end tag. From then on,
            // start tags are passed to WZVW.
            case 28:
                this.WZVW(uri, local, qname, atts);
                return;
            // States without a case here, such as the attribute-value states 2 and 3, go straight
            // to the base class.
            default:
                super.enterElement(uri, local, qname, atts);
                return;
        }
        // Reached from every break above, meaning the start tag did not fit the current state.
        super.enterElement(uri, local, qname, atts);
        return;
    }

    /**
     * sender-name and the other plain attributes use WhiteSpaceProcessor.replace, which turns each
     * tab, CR and LF into a space but keeps the length. For example, "a\tb " becomes "a b ", with
     * the trailing space kept.
     */
    private void readSenderName(String value)
      throws SAXException
    {
        try {
            // The value is assigned as is, after whitespace replacement, with no check of its
            // format.
            this.message.senderName = WhiteSpaceProcessor.replace(value);
            return;
        } catch (Exception e) {
            // Any exception, including an unchecked one from replace, is passed to $$YW instead of
            // leaving this method directly.
            this.$$YW(e);
            return;
        }
    }

    /**
     * Stores push-id with the same whitespace replacement; it is the last required attribute
     * before desc.
     */
    private void readPushId(String value)
      throws SAXException
    {
        try {
            this.message.pushId = WhiteSpaceProcessor.replace(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Stores sender-address with tabs and line breaks turned into spaces.
     */
    private void readSenderAddress(String value)
      throws SAXException
    {
        try {
            this.message.senderAddress = WhiteSpaceProcessor.replace(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Stores event-time as a string; the text is not parsed as a date here.
     */
    private void readEventTime(String value)
      throws SAXException
    {
        try {
            this.message.eventTime = WhiteSpaceProcessor.replace(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Stores received-time as a string with whitespace replaced, without parsing it.
     */
    private void readReceivedTime(String value)
      throws SAXException
    {
        try {
            this.message.receivedTime = WhiteSpaceProcessor.replace(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Stores desc, the last attribute read before the child elements.
     */
    private void readDesc(String value)
      throws SAXException
    {
        try {
            this.message.desc = WhiteSpaceProcessor.replace(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Stores code, the first attribute read after the start tag. A missing code stops the
     * attribute sequence at state 1.
     */
    private void readCode(String value)
      throws SAXException
    {
        try {
            this.message.code = WhiteSpaceProcessor.replace(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Handles an end tag. If attributes are still pending when it arrives, as with an element that
     * has no child content, the early cases read them in the same order as enterElement before the
     * end tag is checked.
     */
    public void leaveElement(String uri, String local, String qname)
      throws SAXException
    {
        switch (super.state) {
            // Cases 1 to 22 mirror enterElement, except that each recursive call re-dispatches
            // this end tag, not a start tag.
            case 1:
                int codeIndex = super.context.getAttribute("", "code");
                if (codeIndex < 0) {
                    break;
                } else {
                    this.readCode(super.context.eatAttribute(codeIndex));
                    super.state = 4;
                    this.leaveElement(uri, local, qname);
                    return;
                }
            case 4:
                int receivedTimeIndex = super.context.getAttribute("", "received-time");
                if (receivedTimeIndex < 0) {
                    super.state = 7;
                    this.leaveElement(uri, local, qname);
                    return;
                } else {
                    this.readReceivedTime(super.context.eatAttribute(receivedTimeIndex));
                    super.state = 7;
                    this.leaveElement(uri, local, qname);
                    return;
                }
            // As in enterElement, message-state is only consumed, and the end event is forwarded
            // to the context's current handler.
            case 7:
                int messageStateIndex = super.context.getAttribute("", "message-state");
                if (messageStateIndex < 0) {
                    break;
                } else {
                    super.context.consumeAttribute(messageStateIndex);
                    super.context.getCurrentHandler().leaveElement(uri, local, qname);
                    return;
                }
            case 10:
                int eventTimeIndex = super.context.getAttribute("", "event-time");
                if (eventTimeIndex < 0) {
                    super.state = 13;
                    this.leaveElement(uri, local, qname);
                    return;
                } else {
                    this.readEventTime(super.context.eatAttribute(eventTimeIndex));
                    super.state = 13;
                    this.leaveElement(uri, local, qname);
                    return;
                }
            case 13:
                int senderNameIndex = super.context.getAttribute("", "sender-name");
                if (senderNameIndex < 0) {
                    super.state = 16;
                    this.leaveElement(uri, local, qname);
                    return;
                } else {
                    this.readSenderName(super.context.eatAttribute(senderNameIndex));
                    super.state = 16;
                    this.leaveElement(uri, local, qname);
                    return;
                }
            case 16:
                int senderAddressIndex = super.context.getAttribute("", "sender-address");
                if (senderAddressIndex < 0) {
                    super.state = 19;
                    this.leaveElement(uri, local, qname);
                    return;
                } else {
                    this.readSenderAddress(super.context.eatAttribute(senderAddressIndex));
                    super.state = 19;
                    this.leaveElement(uri, local, qname);
                    return;
                }
            case 19:
                int pushIdIndex = super.context.getAttribute("", "push-id");
                if (pushIdIndex < 0) {
                    break;
                } else {
                    this.readPushId(super.context.eatAttribute(pushIdIndex));
                    super.state = 22;
                    this.leaveElement(uri, local, qname);
                    return;
                }
            case 22:
                int descIndex = super.context.getAttribute("", "desc");
                if (descIndex < 0) {
                    super.state = 25;
                    this.leaveElement(uri, local, qname);
                    return;
                } else {
                    this.readDesc(super.context.eatAttribute(descIndex));
                    super.state = 25;
                    this.leaveElement(uri, local, qname);
                    return;
                }
            // No quality-of-service child appeared, so the end tag is passed on to state 27
            // unchanged.
            case 26:
                super.state = 27;
                this.leaveElement(uri, local, qname);
                return;
            // There is no case for 25, so an end tag before the required address child falls to
            // the base class handler.
            case 27:
                if ((("resultnotification-message" != local) || ("" != uri))) {
                    break;
                } else {
                    // Drops the attribute set pushed in enterElement state 0, which keeps the
                    // context's attribute stack balanced for the enclosing element.
                    super.context.popAttributes();
                    // Marks the element as finished, so later events are routed to the methods
                    // named in the state 28 cases.
                    super.state = 28;
                    return;
                }
            // Any end tag after the element has closed goes to zZVW.
            case 28:
                this.zZVW(uri, local, qname);
                return;
            default:
                super.leaveElement(uri, local, qname);
                return;
        }
        // Reached when an attribute step finds a required attribute missing, or when an end tag
        // other than resultnotification-message arrives in state 27.
        super.leaveElement(uri, local, qname);
        return;
    }

    /**
     * Handles the start of an attribute that arrives as a separate event. It moves from an
     * attribute's base state, such as 1, to its value state, such as 2, so the next text event is
     * read as that attribute's value.
     */
    public void enterAttribute(String uri, String local, String qname)
      throws SAXException
    {
        int currentState = super.state;
        switch (currentState) {
            // code must come first. Any other attribute in state 1 breaks to the base class
            // handler.
            case 1:
                if ((("code" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 2;
                    return;
                }
            // An optional attribute that does not match here is skipped. The state moves to the
            // next attribute's base state and the same event is tried again, so received-time can
            // be absent while message-state follows it.
            case 4:
                if ((("received-time" != local) || ("" != uri))) {
                    super.state = 7;
                    this.enterAttribute(uri, local, qname);
                    return;
                } else {
                    super.state = 5;
                    return;
                }
            // A match moves to 8, where handleText checks the value against the message-state
            // datatypes.
            case 7:
                if ((("message-state" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 8;
                    return;
                }
            case 10:
                if ((("event-time" != local) || ("" != uri))) {
                    super.state = 13;
                    this.enterAttribute(uri, local, qname);
                    return;
                } else {
                    super.state = 11;
                    return;
                }
            case 13:
                if ((("sender-name" != local) || ("" != uri))) {
                    super.state = 16;
                    this.enterAttribute(uri, local, qname);
                    return;
                } else {
                    super.state = 14;
                    return;
                }
            case 16:
                if ((("sender-address" != local) || ("" != uri))) {
                    super.state = 19;
                    this.enterAttribute(uri, local, qname);
                    return;
                } else {
                    super.state = 17;
                    return;
                }
            // push-id is required, so any other name here is not skipped but goes to the base
            // class handler.
            case 19:
                if ((("push-id" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 20;
                    return;
                }
            case 22:
                if ((("desc" != local) || ("" != uri))) {
                    super.state = 25;
                    this.enterAttribute(uri, local, qname);
                    return;
                } else {
                    super.state = 23;
                    return;
                }
            // After the address child, an attribute event means no quality-of-service child
            // follows, so the state moves to 27 and the event is retried there.
            case 26:
                super.state = 27;
                this.enterAttribute(uri, local, qname);
                return;
            // Attribute events after the element has closed go to wZVW.
            case 28:
                this.wZVW(uri, local, qname);
                return;
            default:
                super.enterAttribute(uri, local, qname);
                return;
        }
        // Reached from the break in each required-attribute case.
        super.enterAttribute(uri, local, qname);
        return;
    }

    /**
     * Handles the end of an attribute event. The odd cases 3 to 24 close an attribute's value
     * state and move to the next attribute's base state; for example, 3 goes to 4 after code. The
     * even base-state cases still read pending attributes, as in the other handlers.
     */
    public void leaveAttribute(String uri, String local, String qname)
      throws SAXException
    {
        switch (super.state) {
            // If attributes are still pending when an attribute-end event arrives, they are read
            // here as in enterElement, and the event is re-dispatched.
            case 1:
                int codeIndex = super.context.getAttribute("", "code");
                if (codeIndex < 0) {
                    break;
                } else {
                    this.readCode(super.context.eatAttribute(codeIndex));
                    super.state = 4;
                    this.leaveAttribute(uri, local, qname);
                    return;
                }
            // State 3 is set by handleText after the code value. Only the matching code name
            // closes it; any other name breaks to the base class handler.
            case 3:
                if ((("code" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 4;
                    return;
                }
            case 4:
                int receivedTimeIndex = super.context.getAttribute("", "received-time");
                if (receivedTimeIndex < 0) {
                    super.state = 7;
                    this.leaveAttribute(uri, local, qname);
                    return;
                } else {
                    this.readReceivedTime(super.context.eatAttribute(receivedTimeIndex));
                    super.state = 7;
                    this.leaveAttribute(uri, local, qname);
                    return;
                }
            // Closes received-time and moves to message-state at 7.
            case 6:
                if ((("received-time" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 7;
                    return;
                }
            // message-state is consumed, and this event goes to the context's current handler, as
            // in the other handlers.
            case 7:
                int messageStateIndex = super.context.getAttribute("", "message-state");
                if (messageStateIndex < 0) {
                    break;
                } else {
                    super.context.consumeAttribute(messageStateIndex);
                    super.context.getCurrentHandler().leaveAttribute(uri, local, qname);
                    return;
                }
            // State 9 follows a message-state value that passed one of the datatype checks.
            // Closing it leads to the optional event-time attribute.
            case 9:
                if ((("message-state" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 10;
                    return;
                }
            case 10:
                int eventTimeIndex = super.context.getAttribute("", "event-time");
                if (eventTimeIndex < 0) {
                    super.state = 13;
                    this.leaveAttribute(uri, local, qname);
                    return;
                } else {
                    this.readEventTime(super.context.eatAttribute(eventTimeIndex));
                    super.state = 13;
                    this.leaveAttribute(uri, local, qname);
                    return;
                }
            // States 12, 15, 18, 21 and 24 close event-time, sender-name, sender-address, push-id
            // and desc. Each advances by one to the next attribute's base state.
            case 12:
                if ((("event-time" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 13;
                    return;
                }
            case 13:
                int senderNameIndex = super.context.getAttribute("", "sender-name");
                if (senderNameIndex < 0) {
                    super.state = 16;
                    this.leaveAttribute(uri, local, qname);
                    return;
                } else {
                    this.readSenderName(super.context.eatAttribute(senderNameIndex));
                    super.state = 16;
                    this.leaveAttribute(uri, local, qname);
                    return;
                }
            case 15:
                if ((("sender-name" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 16;
                    return;
                }
            case 16:
                int senderAddressIndex = super.context.getAttribute("", "sender-address");
                if (senderAddressIndex < 0) {
                    super.state = 19;
                    this.leaveAttribute(uri, local, qname);
                    return;
                } else {
                    this.readSenderAddress(super.context.eatAttribute(senderAddressIndex));
                    super.state = 19;
                    this.leaveAttribute(uri, local, qname);
                    return;
                }
            case 18:
                if ((("sender-address" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 19;
                    return;
                }
            case 19:
                int pushIdIndex = super.context.getAttribute("", "push-id");
                if (pushIdIndex < 0) {
                    break;
                } else {
                    this.readPushId(super.context.eatAttribute(pushIdIndex));
                    super.state = 22;
                    this.leaveAttribute(uri, local, qname);
                    return;
                }
            case 21:
                if ((("push-id" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 22;
                    return;
                }
            case 22:
                int descIndex = super.context.getAttribute("", "desc");
                if (descIndex < 0) {
                    super.state = 25;
                    this.leaveAttribute(uri, local, qname);
                    return;
                } else {
                    this.readDesc(super.context.eatAttribute(descIndex));
                    super.state = 25;
                    this.leaveAttribute(uri, local, qname);
                    return;
                }
            case 24:
                if ((("desc" != local) || ("" != uri))) {
                    break;
                } else {
                    super.state = 25;
                    return;
                }
            // As in the other handlers, state 26 gives up on quality-of-service and retries the
            // event at 27, which has no case here.
            case 26:
                super.state = 27;
                this.leaveAttribute(uri, local, qname);
                return;
            // Attribute-end events after the element has closed go to YZVW.
            case 28:
                this.YZVW(uri, local, qname);
                return;
            default:
                super.leaveAttribute(uri, local, qname);
                return;
        }
        // Reached when the closing name does not match the open attribute or a required attribute
        // is missing.
        super.leaveAttribute(uri, local, qname);
        return;
    }

    /**
     * Handles character data. In the value states it stores the text as the current attribute's
     * value; in the base states it first reads pending attributes. A RuntimeException from any
     * case is passed to $XYW together with the text.
     */
    public void handleText(String text)
      throws SAXException
    {
        try {
            int currentState = super.state;
            switch (currentState) {
                // Unlike the other handlers, a missing required attribute here just returns
                // without passing the text on, leaving the state at 1.
                case 1:
                    int codeIndex = super.context.getAttribute("", "code");
                    if (codeIndex < 0) {
                        return;
                    } else {
                        this.readCode(super.context.eatAttribute(codeIndex));
                        super.state = 4;
                        this.handleText(text);
                        return;
                    }
                // The text is the value of the code attribute opened in enterAttribute. State 3
                // then waits for the matching leaveAttribute.
                case 2:
                    this.readCode(text);
                    super.state = 3;
                    return;
                // A missing optional attribute moves the state on and offers the same text to the
                // next step. For example, with received-time absent and message-state present, the
                // call passes 4, then 7, then goes to the current handler.
                case 4:
                    int receivedTimeIndex = super.context.getAttribute("", "received-time");
                    if (receivedTimeIndex < 0) {
                        super.state = 7;
                        this.handleText(text);
                        return;
                    } else {
                        this.readReceivedTime(super.context.eatAttribute(receivedTimeIndex));
                        super.state = 7;
                        this.handleText(text);
                        return;
                    }
                // State 5 is set by enterAttribute when received-time starts. The text is stored
                // as its value, and state 6 waits for the attribute to close.
                case 5:
                    this.readReceivedTime(text);
                    super.state = 6;
                    return;
                // A missing message-state returns silently here; enterElement and leaveElement
                // break to the base class instead.
                case 7:
                    int messageStateIndex = super.context.getAttribute("", "message-state");
                    // Returns without forwarding and leaves the state at 7, so the text is
                    // dropped.
                    if (messageStateIndex < 0) {
                        return;
                    } else {
                        super.context.consumeAttribute(messageStateIndex);
                        super.context.getCurrentHandler().text(text);
                        return;
                    }
                // The validators are tried in order from 1 to 9, and the first one that accepts
                // the text decides which read method runs. All nine read methods store the same
                // collapsed value.
                case 8:
                    // message-state is accepted when it matches one of the enumerated datatypes
                    if (ResultnotificationMessageImpl.messageStateDatatype1().isValid(text, super.context)) {
                        this.readMessageState1(text);
                        super.state = 9;
                        return;
                    } else {
                        if (ResultnotificationMessageImpl.messageStateDatatype2().isValid(text, super.context)) {
                            this.readMessageState2(text);
                            super.state = 9;
                            return;
                        } else {
                            if (ResultnotificationMessageImpl.messageStateDatatype3().isValid(text, super.context)) {
                                this.readMessageState3(text);
                                super.state = 9;
                                return;
                            } else {
                                if (ResultnotificationMessageImpl.messageStateDatatype4().isValid(text, super.context)) {
                                    this.readMessageState4(text);
                                    super.state = 9;
                                    return;
                                } else {
                                    if (ResultnotificationMessageImpl.messageStateDatatype5().isValid(text, super.context)) {
                                        this.readMessageState5(text);
                                        super.state = 9;
                                        return;
                                    } else {
                                        if (ResultnotificationMessageImpl.messageStateDatatype6().isValid(text, super.context)) {
                                            this.readMessageState6(text);
                                            super.state = 9;
                                            return;
                                        } else {
                                            if (ResultnotificationMessageImpl.messageStateDatatype7().isValid(text, super.context)) {
                                                this.readMessageState7(text);
                                                super.state = 9;
                                                return;
                                            } else {
                                                if (ResultnotificationMessageImpl.messageStateDatatype8().isValid(text, super.context)) {
                                                    this.readMessageState8(text);
                                                    super.state = 9;
                                                    return;
                                                } else {
                                                    if (ResultnotificationMessageImpl.messageStateDatatype9().isValid(text, super.context)) {
                                                        this.readMessageState9(text);
                                                        super.state = 9;
                                                        return;
                                                    } else {
                                                        // If no datatype accepts the text, the state stays
                                                        // at 8 and messageState is not set.
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                // event-time, sender-name and sender-address repeat the pattern. A missing
                // attribute skips ahead three states, and a present one is read before the text is
                // offered to the next step.
                case 10:
                    int eventTimeIndex = super.context.getAttribute("", "event-time");
                    if (eventTimeIndex < 0) {
                        super.state = 13;
                        this.handleText(text);
                        return;
                    } else {
                        this.readEventTime(super.context.eatAttribute(eventTimeIndex));
                        super.state = 13;
                        this.handleText(text);
                        return;
                    }
                case 11:
                    this.readEventTime(text);
                    super.state = 12;
                    return;
                case 13:
                    int senderNameIndex = super.context.getAttribute("", "sender-name");
                    if (senderNameIndex < 0) {
                        super.state = 16;
                        this.handleText(text);
                        return;
                    } else {
                        this.readSenderName(super.context.eatAttribute(senderNameIndex));
                        super.state = 16;
                        this.handleText(text);
                        return;
                    }
                case 14:
                    this.readSenderName(text);
                    super.state = 15;
                    return;
                case 16:
                    int senderAddressIndex = super.context.getAttribute("", "sender-address");
                    if (senderAddressIndex < 0) {
                        super.state = 19;
                        this.handleText(text);
                        return;
                    } else {
                        this.readSenderAddress(super.context.eatAttribute(senderAddressIndex));
                        super.state = 19;
                        this.handleText(text);
                        return;
                    }
                case 17:
                    this.readSenderAddress(text);
                    super.state = 18;
                    return;
                // push-id is required. If it is absent, the text is dropped and the state stays at
                // 19.
                case 19:
                    int pushIdIndex = super.context.getAttribute("", "push-id");
                    if (pushIdIndex < 0) {
                        // Returns without recursing, so desc and the child elements are not
                        // reached for this event.
                        return;
                    } else {
                        this.readPushId(super.context.eatAttribute(pushIdIndex));
                        super.state = 22;
                        this.handleText(text);
                        return;
                    }
                case 20:
                    this.readPushId(text);
                    super.state = 21;
                    return;
                case 22:
                    int descIndex = super.context.getAttribute("", "desc");
                    if (descIndex < 0) {
                        super.state = 25;
                        this.handleText(text);
                        return;
                    } else {
                        this.readDesc(super.context.eatAttribute(descIndex));
                        super.state = 25;
                        this.handleText(text);
                        return;
                    }
                case 23:
                    this.readDesc(text);
                    super.state = 24;
                    return;
                // Text after the address child means no quality-of-service child follows. State 27
                // has no case in this method, so the retried text is ignored by the default
                // branch.
                case 26:
                    super.state = 27;
                    this.handleText(text);
                    return;
                // Text after the element has closed goes to VZVW.
                case 28:
                    this.VZVW(text);
                    return;
                // Any other state, including 0, 25 and 27, ignores the text silently rather than
                // passing it to the base class.
                default:
                    return;
            }
        } catch (RuntimeException e) {
            // Only unchecked exceptions are caught here. A SAXException thrown from a case
            // propagates to the caller.
            this.$XYW(text, e);
            return;
        }
    }

    /**
     * message-state values are stored with WhiteSpaceProcessor.collapse, which also trims the ends
     * and merges runs of spaces. For example, "  a \t b " becomes "a b".
     */
    private void readMessageState1(String value)
      throws SAXException
    {
        try {
            // Overwrites messageState; only one of the nine read methods runs per accepted value.
            this.message.messageState = WhiteSpaceProcessor.collapse(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Same as readMessageState1; it runs when the second datatype is the first to accept the text.
     */
    private void readMessageState2(String value)
      throws SAXException
    {
        try {
            this.message.messageState = WhiteSpaceProcessor.collapse(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Same as readMessageState1; it runs for the third datatype.
     */
    private void readMessageState3(String value)
      throws SAXException
    {
        try {
            this.message.messageState = WhiteSpaceProcessor.collapse(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Same as readMessageState1; it runs for the fourth datatype.
     */
    private void readMessageState4(String value)
      throws SAXException
    {
        try {
            this.message.messageState = WhiteSpaceProcessor.collapse(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Same as readMessageState1; it runs for the fifth datatype.
     */
    private void readMessageState5(String value)
      throws SAXException
    {
        try {
            this.message.messageState = WhiteSpaceProcessor.collapse(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Same as readMessageState1; it runs for the sixth datatype.
     */
    private void readMessageState6(String value)
      throws SAXException
    {
        try {
            this.message.messageState = WhiteSpaceProcessor.collapse(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Same as readMessageState1; it runs for the seventh datatype.
     */
    private void readMessageState7(String value)
      throws SAXException
    {
        try {
            this.message.messageState = WhiteSpaceProcessor.collapse(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Same as readMessageState1; it runs for the eighth datatype.
     */
    private void readMessageState8(String value)
      throws SAXException
    {
        try {
            this.message.messageState = WhiteSpaceProcessor.collapse(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }

    /**
     * Same as readMessageState1; it runs for the ninth and last datatype tried.
     */
    private void readMessageState9(String value)
      throws SAXException
    {
        try {
            this.message.messageState = WhiteSpaceProcessor.collapse(value);
            return;
        } catch (Exception e) {
            this.$$YW(e);
            return;
        }
    }
}
