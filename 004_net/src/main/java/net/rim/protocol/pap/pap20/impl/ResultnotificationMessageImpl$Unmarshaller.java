/*
 * Fills a ResultnotificationMessageImpl from SAX-style callbacks by moving one integer state
 * through a fixed sequence. State 0 matches the start tag and pushes its attribute set. Each
 * attribute then takes three states: expecting it, awaiting its text, and awaiting its
 * leaveAttribute. The required address child is spawned at 25 and the optional quality-of-service
 * child at 26. The closing tag at 27 pops the attributes and moves to 28, after which events are
 * delegated. The four element and attribute callbacks and handleText share the state field and
 * repeat the same drain-the-pushed-set checks, so whichever event arrives next can pull a pending
 * attribute out and write it into the shared impl.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshals a resultnotification-message element. Each SAX event advances a numbered state;
 * attributes are read in order (code, received-time, message-state, event-time, sender-name,
 * sender-address, push-id, desc), then the address and quality-of-service children.
 */
public class ResultnotificationMessageImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object that the read helpers and spawned child handlers fill in. owner() returns it.
     */
    private final ResultnotificationMessageImpl impl;

    /**
     * Does not set state itself. The three-argument constructor below is the form that places the
     * machine at a chosen step.
     */
    public ResultnotificationMessageImpl$Unmarshaller(final ResultnotificationMessageImpl impl, final UnmarshallingContext unmarshallingContext) {
        // The second argument is a fixed string passed through to the base class unchanged.
        super(unmarshallingContext, "-----------------------------");
        this.impl = impl;
    }

    /**
     * Chains to the two-argument constructor so impl and context are stored first, then overrides
     * state. A caller can resume the machine mid-element this way, for example at 25 so the next
     * start tag is taken as the address child.
     */
    protected ResultnotificationMessageImpl$Unmarshaller(final ResultnotificationMessageImpl impl, final UnmarshallingContext unmarshallingContext, final int n) {
        this(impl, unmarshallingContext);
        this.state = n;
    }

    @Override
    public Object owner() {
        // Reports the object being filled rather than this handler.
        return this.impl;
    }

    @Override
    public void enterElement(String s, final String anObject, final String s2, final Attributes attributes) throws SAXException {
        // A case that changes state and uses continue re-dispatches the same event against the new
        // state. A case that breaks falls to the base-class call after the switch. For example, a
        // start tag for address arriving in state 4 with no received-time walks 4, 7 and onward
        // until a case accepts or rejects it.
        while (true) {
            switch (this.state) {
                case 0: {
                    // Names are compared with ==, so a match needs the caller to pass the very
                    // String instances used as these literals. The namespace must be the empty
                    // string.
                    if ("resultnotification-message" == anObject && "" == s) {
                        // The pushed set is what the later getAttribute and eatAttribute calls
                        // search. leaveElement's state 27 pops it, so every accepted start tag
                        // must reach that matching end tag.
                        this.context.pushAttributes(attributes, false);
                        this.state = 1;
                        return;
                    }
                    break;
                }
                case 1: {
                    // code is required. If the pushed set has no code entry, the switch breaks and
                    // the base class receives the event. Otherwise the attribute is eaten, parsed
                    // and the event retried in state 4.
                    final int attribute = this.context.getAttribute("", "code");
                    if (attribute >= 0) {
                        this.readCode(this.context.eatAttribute(attribute));
                        this.state = 4;
                        continue;
                    }
                    break;
                }
                case 4: {
                    // received-time is optional, so a missing entry moves on to state 7 instead of
                    // handing the event to the base class.
                    final int attribute = this.context.getAttribute("", "received-time");
                    if (attribute >= 0) {
                        this.readReceivedTime(this.context.eatAttribute(attribute));
                        this.state = 7;
                        continue;
                    }
                    this.state = 7;
                    continue;
                }
                case 7: {
                    // message-state is not eaten and parsed here like the others.
                    final int attribute = this.context.getAttribute("", "message-state");
                    if (attribute >= 0) {
                        // After consumeAttribute, the same start tag is passed to the handler the
                        // context reports as current, and this loop stops. The value itself is
                        // checked in handleText state 8, which enterAttribute reaches from state
                        // 7.
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().enterElement(s, anObject, s2, attributes);
                        return;
                    }
                    break;
                }
                case 10: {
                    // event-time, sender-name, sender-address and desc (states 10, 13, 16, 22) are
                    // optional and follow the same skip-if-absent pattern as state 4.
                    final int attribute = this.context.getAttribute("", "event-time");
                    if (attribute >= 0) {
                        this.readEventTime(this.context.eatAttribute(attribute));
                        this.state = 13;
                        continue;
                    }
                    this.state = 13;
                    continue;
                }
                case 13: {
                    final int attribute = this.context.getAttribute("", "sender-name");
                    if (attribute >= 0) {
                        this.readSenderName(this.context.eatAttribute(attribute));
                        this.state = 16;
                        continue;
                    }
                    this.state = 16;
                    continue;
                }
                case 16: {
                    final int attribute = this.context.getAttribute("", "sender-address");
                    if (attribute >= 0) {
                        this.readSenderAddress(this.context.eatAttribute(attribute));
                        this.state = 19;
                        continue;
                    }
                    this.state = 19;
                    continue;
                }
                case 19: {
                    // push-id is required like code: with no entry the event breaks to the base
                    // class.
                    final int attribute = this.context.getAttribute("", "push-id");
                    if (attribute >= 0) {
                        this.readPushId(this.context.eatAttribute(attribute));
                        this.state = 22;
                        continue;
                    }
                    break;
                }
                case 22: {
                    final int attribute = this.context.getAttribute("", "desc");
                    if (attribute >= 0) {
                        this.readDesc(this.context.eatAttribute(attribute));
                        this.state = 25;
                        continue;
                    }
                    this.state = 25;
                    continue;
                }
                case 25: {
                    // Once every attribute state is passed, the first child must be address; any
                    // other element reaches the base class. spawnChildHandler is given 26 as the
                    // state to return to, and its result becomes impl.address.
                    if ("address" == anObject && "" == s) {
                        // The AddressImpl class object is resolved by name only while the static
                        // addressClass field on ResultnotificationMessageImpl is null, then cached
                        // there for later calls.
                        this.impl.address = (AddressImpl)this.spawnChildHandler((ResultnotificationMessageImpl.addressClass == null) ? (ResultnotificationMessageImpl.addressClass = ResultnotificationMessageImpl.class$("net.rim.protocol.pap.pap20.impl.AddressImpl")) : ResultnotificationMessageImpl.addressClass, 26, s, anObject, s2, attributes);
                        return;
                    }
                    break;
                }
                case 26: {
                    // quality-of-service is optional. A match is spawned with return state 27.
                    // Anything else moves to 27, which has no case in this method, so that start
                    // tag ends up at the base class.
                    if ("quality-of-service" == anObject && "" == s) {
                        this.impl.qualityOfService = (QualityOfServiceImpl)this.spawnChildHandler((ResultnotificationMessageImpl.qualityOfServiceClass == null) ? (ResultnotificationMessageImpl.qualityOfServiceClass = ResultnotificationMessageImpl.class$("net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl")) : ResultnotificationMessageImpl.qualityOfServiceClass, 27, s, anObject, s2, attributes);
                        return;
                    }
                    this.state = 27;
                    continue;
                }
                case 28: {
                    // State 28 is set only after the closing tag is accepted. From then on, start
                    // tags go to delegateEnterElement.
                    this.delegateEnterElement(s, anObject, s2, attributes);
                    return;
                }
                default: {
                    break;
                }
            }
            // Reached by each break and by states with no case here, such as the awaiting-text
            // states 2, 5 and 8 or state 27.
            super.enterElement(s, anObject, s2, attributes);
            return;
        }
    }

    /**
     * The plain-string read helpers apply WhiteSpaceProcessor.replace, which turns each tab, line
     * feed and carriage return into a space but does not trim or merge them. A value of three
     * characters, a, tab, b, stays three characters long. Any exception goes to handleParseError
     * instead of escaping.
     */
    private void readReceivedTime(final String s) throws SAXException {
        try {
            this.impl.receivedTime = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    /**
     * Stores sender-name. It is called with the pushed attribute value in state 13 and with
     * attribute text in state 14.
     */
    private void readSenderName(final String s) throws SAXException {
        try {
            this.impl.senderName = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    /**
     * Stores push-id, the last required attribute. It is called from state 19's pushed-set drain
     * and from text in state 20.
     */
    private void readPushId(final String s) throws SAXException {
        try {
            this.impl.pushId = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    /**
     * Stores desc, the final optional attribute before the child elements. It is called from state
     * 22 and from text in state 23.
     */
    private void readDesc(final String s) throws SAXException {
        try {
            this.impl.desc = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    /**
     * Stores sender-address. It is called from state 16 and from text in state 17.
     */
    private void readSenderAddress(final String s) throws SAXException {
        try {
            this.impl.senderAddress = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    /**
     * Stores code. It is reached from state 1's pushed-set drain in every callback and from text
     * in state 2.
     */
    private void readCode(final String s) throws SAXException {
        try {
            this.impl.code = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    /**
     * Stores event-time. It is called from state 10 and from text in state 11.
     */
    private void readEventTime(final String s) throws SAXException {
        try {
            this.impl.eventTime = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    @Override
    public void leaveElement(final String s, final String anObject, final String s2) throws SAXException {
        // Repeats enterElement's attribute drains so attributes left in the pushed set are still
        // read when an end tag arrives. There is no case 25, so an end tag before the address
        // child reaches the base class.
        while (true) {
            switch (this.state) {
                case 1: {
                    final int attribute = this.context.getAttribute("", "code");
                    if (attribute >= 0) {
                        this.readCode(this.context.eatAttribute(attribute));
                        this.state = 4;
                        continue;
                    }
                    break;
                }
                case 4: {
                    final int attribute = this.context.getAttribute("", "received-time");
                    if (attribute >= 0) {
                        this.readReceivedTime(this.context.eatAttribute(attribute));
                        this.state = 7;
                        continue;
                    }
                    this.state = 7;
                    continue;
                }
                case 7: {
                    final int attribute = this.context.getAttribute("", "message-state");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        // As in enterElement, after consumeAttribute the end tag is forwarded to
                        // the context's current handler and this loop stops.
                        this.context.getCurrentHandler().leaveElement(s, anObject, s2);
                        return;
                    }
                    break;
                }
                case 10: {
                    final int attribute = this.context.getAttribute("", "event-time");
                    if (attribute >= 0) {
                        this.readEventTime(this.context.eatAttribute(attribute));
                        this.state = 13;
                        continue;
                    }
                    this.state = 13;
                    continue;
                }
                case 13: {
                    final int attribute = this.context.getAttribute("", "sender-name");
                    if (attribute >= 0) {
                        this.readSenderName(this.context.eatAttribute(attribute));
                        this.state = 16;
                        continue;
                    }
                    this.state = 16;
                    continue;
                }
                case 16: {
                    final int attribute = this.context.getAttribute("", "sender-address");
                    if (attribute >= 0) {
                        this.readSenderAddress(this.context.eatAttribute(attribute));
                        this.state = 19;
                        continue;
                    }
                    this.state = 19;
                    continue;
                }
                case 19: {
                    final int attribute = this.context.getAttribute("", "push-id");
                    if (attribute >= 0) {
                        this.readPushId(this.context.eatAttribute(attribute));
                        this.state = 22;
                        continue;
                    }
                    break;
                }
                case 22: {
                    final int attribute = this.context.getAttribute("", "desc");
                    if (attribute >= 0) {
                        this.readDesc(this.context.eatAttribute(attribute));
                        this.state = 25;
                        continue;
                    }
                    this.state = 25;
                    continue;
                }
                // The address child has returned and no quality-of-service started, so the
                // optional slot is closed and the end tag is retried in 27.
                case 26: {
                    this.state = 27;
                    continue;
                }
                case 27: {
                    // Only the element's own end tag is accepted. popAttributes balances the push
                    // made in state 0, and the move to 28 makes every later event delegate.
                    if ("resultnotification-message" == anObject && "" == s) {
                        this.context.popAttributes();
                        this.state = 28;
                        return;
                    }
                    break;
                }
                case 28: {
                    // After completion, end tags are handed on via delegateLeaveElement.
                    this.delegateLeaveElement(s, anObject, s2);
                    return;
                }
                default: {
                    break;
                }
            }
            super.leaveElement(s, anObject, s2);
            return;
        }
    }

    @Override
    public void enterAttribute(final String s, final String anObject, final String s2) throws SAXException {
        // A matching attribute name moves from an expecting state N to its awaiting-text state
        // N+1. A non-matching name skips optional attributes by moving to the next expecting state
        // and continuing. Required ones (code, message-state, push-id) break to the base class.
        while (true) {
            switch (this.state) {
                case 1: {
                    if ("code" == anObject && "" == s) {
                        this.state = 2;
                        return;
                    }
                    break;
                }
                case 4: {
                    if ("received-time" == anObject && "" == s) {
                        this.state = 5;
                        return;
                    }
                    this.state = 7;
                    continue;
                }
                case 7: {
                    // Moving to 8 is what routes the next text event through the message-state
                    // validators in handleText.
                    if ("message-state" == anObject && "" == s) {
                        this.state = 8;
                        return;
                    }
                    break;
                }
                case 10: {
                    if ("event-time" == anObject && "" == s) {
                        this.state = 11;
                        return;
                    }
                    this.state = 13;
                    continue;
                }
                case 13: {
                    if ("sender-name" == anObject && "" == s) {
                        this.state = 14;
                        return;
                    }
                    this.state = 16;
                    continue;
                }
                case 16: {
                    if ("sender-address" == anObject && "" == s) {
                        this.state = 17;
                        return;
                    }
                    this.state = 19;
                    continue;
                }
                case 19: {
                    if ("push-id" == anObject && "" == s) {
                        this.state = 20;
                        return;
                    }
                    break;
                }
                case 22: {
                    if ("desc" == anObject && "" == s) {
                        this.state = 23;
                        return;
                    }
                    this.state = 25;
                    continue;
                }
                case 26: {
                    // Any attribute event after the address child closes the optional
                    // quality-of-service slot before retrying in 27.
                    this.state = 27;
                    continue;
                }
                case 28: {
                    // Once the element is finished, attribute starts are handed on via
                    // delegateAttribute handling.
                    this.delegateEnterAttribute(s, anObject, s2);
                    return;
                }
                default: {
                    break;
                }
            }
            super.enterAttribute(s, anObject, s2);
            return;
        }
    }

    @Override
    public void leaveAttribute(final String s, final String anObject, final String s2) throws SAXException {
        // The odd-numbered awaiting-leave states (3, 6, 9, 12, 15, 18, 21, 24) accept only the
        // name of the attribute whose text was just read. They then advance to the next expecting
        // state and return. The remaining cases repeat the pushed-set drain used by the other
        // callbacks.
        while (true) {
            switch (this.state) {
                case 1: {
                    final int attribute = this.context.getAttribute("", "code");
                    if (attribute >= 0) {
                        this.readCode(this.context.eatAttribute(attribute));
                        this.state = 4;
                        continue;
                    }
                    break;
                }
                case 3: {
                    // State 3 is set only by handleText after the code text is read, so this
                    // closes the code attribute and readies received-time.
                    if ("code" == anObject && "" == s) {
                        this.state = 4;
                        return;
                    }
                    break;
                }
                case 4: {
                    final int attribute = this.context.getAttribute("", "received-time");
                    if (attribute >= 0) {
                        this.readReceivedTime(this.context.eatAttribute(attribute));
                        this.state = 7;
                        continue;
                    }
                    this.state = 7;
                    continue;
                }
                case 6: {
                    if ("received-time" == anObject && "" == s) {
                        this.state = 7;
                        return;
                    }
                    break;
                }
                case 7: {
                    final int attribute = this.context.getAttribute("", "message-state");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        // Forwarded to the context's current handler after consumeAttribute, the
                        // same way the element callbacks treat message-state.
                        this.context.getCurrentHandler().leaveAttribute(s, anObject, s2);
                        return;
                    }
                    break;
                }
                case 9: {
                    // State 9 is set only when a validator accepted the message-state text. A
                    // rejected value leaves state at 8, which has no case here, so this event goes
                    // to the base class.
                    if ("message-state" == anObject && "" == s) {
                        this.state = 10;
                        return;
                    }
                    break;
                }
                case 10: {
                    final int attribute = this.context.getAttribute("", "event-time");
                    if (attribute >= 0) {
                        this.readEventTime(this.context.eatAttribute(attribute));
                        this.state = 13;
                        continue;
                    }
                    this.state = 13;
                    continue;
                }
                case 12: {
                    if ("event-time" == anObject && "" == s) {
                        this.state = 13;
                        return;
                    }
                    break;
                }
                case 13: {
                    final int attribute = this.context.getAttribute("", "sender-name");
                    if (attribute >= 0) {
                        this.readSenderName(this.context.eatAttribute(attribute));
                        this.state = 16;
                        continue;
                    }
                    this.state = 16;
                    continue;
                }
                case 15: {
                    if ("sender-name" == anObject && "" == s) {
                        this.state = 16;
                        return;
                    }
                    break;
                }
                case 16: {
                    final int attribute = this.context.getAttribute("", "sender-address");
                    if (attribute >= 0) {
                        this.readSenderAddress(this.context.eatAttribute(attribute));
                        this.state = 19;
                        continue;
                    }
                    this.state = 19;
                    continue;
                }
                case 18: {
                    if ("sender-address" == anObject && "" == s) {
                        this.state = 19;
                        return;
                    }
                    break;
                }
                case 19: {
                    final int attribute = this.context.getAttribute("", "push-id");
                    if (attribute >= 0) {
                        this.readPushId(this.context.eatAttribute(attribute));
                        this.state = 22;
                        continue;
                    }
                    break;
                }
                case 21: {
                    if ("push-id" == anObject && "" == s) {
                        this.state = 22;
                        return;
                    }
                    break;
                }
                case 22: {
                    final int attribute = this.context.getAttribute("", "desc");
                    if (attribute >= 0) {
                        this.readDesc(this.context.eatAttribute(attribute));
                        this.state = 25;
                        continue;
                    }
                    this.state = 25;
                    continue;
                }
                case 24: {
                    if ("desc" == anObject && "" == s) {
                        this.state = 25;
                        return;
                    }
                    break;
                }
                // The optional quality-of-service slot is closed here too before retrying in state
                // 27.
                case 26: {
                    this.state = 27;
                    continue;
                }
                case 28: {
                    // After completion, attribute ends are handed on via delegateLeaveAttribute.
                    this.delegateLeaveAttribute(s, anObject, s2);
                    return;
                }
                default: {
                    break;
                }
            }
            super.leaveAttribute(s, anObject, s2);
            return;
        }
    }

    /**
     * Text in states 2, 5, 8, 11, 14, 17, 20 and 23 is the value of the attribute just entered,
     * and the next state waits for its leaveAttribute. In the expecting states the pushed set is
     * drained as in the other callbacks. Unlike them, unmatched cases return quietly instead of
     * calling the base class.
     */
    @Override
    public void handleText(final String s) throws SAXException {
        try {
            while (true) {
                switch (this.state) {
                    case 1: {
                        final int attribute = this.context.getAttribute("", "code");
                        if (attribute >= 0) {
                            this.readCode(this.context.eatAttribute(attribute));
                            this.state = 4;
                            continue;
                        }
                        // With no code in the pushed set, the text is dropped and state stays 1;
                        // no error is raised from this method.
                        return;
                    }
                    case 2: {
                        this.readCode(s);
                        this.state = 3;
                        return;
                    }
                    case 4: {
                        final int attribute = this.context.getAttribute("", "received-time");
                        if (attribute >= 0) {
                            this.readReceivedTime(this.context.eatAttribute(attribute));
                            this.state = 7;
                            continue;
                        }
                        this.state = 7;
                        continue;
                    }
                    case 5: {
                        this.readReceivedTime(s);
                        this.state = 6;
                        return;
                    }
                    case 7: {
                        final int attribute = this.context.getAttribute("", "message-state");
                        if (attribute >= 0) {
                            this.context.consumeAttribute(attribute);
                            // The text is forwarded as text to the context's current handler once
                            // the message-state attribute is consumed.
                            this.context.getCurrentHandler().text(s);
                            return;
                        }
                        // With no message-state in the pushed set, the text is dropped and state
                        // stays 7.
                        return;
                    }
                    case 8: {
                        // message-state is accepted only if one of the allowed values matches
                        if (ResultnotificationMessageImpl.messageStateOneValidator().isValid(s, this.context)) {
                            this.readMessageStateOne(s);
                            this.state = 9;
                            return;
                        }
                        // The validators are tried in a fixed order and the first that accepts s
                        // decides. Every one of the nine read helpers stores the same collapsed
                        // string, so the order only affects which helper runs, not the stored
                        // value.
                        if (ResultnotificationMessageImpl.messageStateTwoValidator().isValid(s, this.context)) {
                            this.readMessageStateTwo(s);
                            this.state = 9;
                            return;
                        }
                        if (ResultnotificationMessageImpl.messageStateThreeValidator().isValid(s, this.context)) {
                            this.readMessageStateThree(s);
                            this.state = 9;
                            return;
                        }
                        if (ResultnotificationMessageImpl.messageStateFourValidator().isValid(s, this.context)) {
                            this.readMessageStateFour(s);
                            this.state = 9;
                            return;
                        }
                        if (ResultnotificationMessageImpl.messageStateFiveValidator().isValid(s, this.context)) {
                            this.readMessageStateFive(s);
                            this.state = 9;
                            return;
                        }
                        if (ResultnotificationMessageImpl.messageStateSixValidator().isValid(s, this.context)) {
                            this.readMessageStateSix(s);
                            this.state = 9;
                            return;
                        }
                        if (ResultnotificationMessageImpl.messageStateSevenValidator().isValid(s, this.context)) {
                            this.readMessageStateSeven(s);
                            this.state = 9;
                            return;
                        }
                        if (ResultnotificationMessageImpl.messageStateEightValidator().isValid(s, this.context)) {
                            this.readMessageStateEight(s);
                            this.state = 9;
                            return;
                        }
                        if (ResultnotificationMessageImpl.messageStateNineValidator().isValid(s, this.context)) {
                            this.readMessageStateNine(s);
                            this.state = 9;
                            return;
                        }
                        // If no validator accepts s, nothing is stored and state stays 8.
                        return;
                    }
                    case 10: {
                        final int attribute = this.context.getAttribute("", "event-time");
                        if (attribute >= 0) {
                            this.readEventTime(this.context.eatAttribute(attribute));
                            this.state = 13;
                            continue;
                        }
                        this.state = 13;
                        continue;
                    }
                    case 11: {
                        this.readEventTime(s);
                        this.state = 12;
                        return;
                    }
                    case 13: {
                        final int attribute = this.context.getAttribute("", "sender-name");
                        if (attribute >= 0) {
                            this.readSenderName(this.context.eatAttribute(attribute));
                            this.state = 16;
                            continue;
                        }
                        this.state = 16;
                        continue;
                    }
                    case 14: {
                        this.readSenderName(s);
                        this.state = 15;
                        return;
                    }
                    case 16: {
                        final int attribute = this.context.getAttribute("", "sender-address");
                        if (attribute >= 0) {
                            this.readSenderAddress(this.context.eatAttribute(attribute));
                            this.state = 19;
                            continue;
                        }
                        this.state = 19;
                        continue;
                    }
                    case 17: {
                        this.readSenderAddress(s);
                        this.state = 18;
                        return;
                    }
                    case 19: {
                        final int attribute = this.context.getAttribute("", "push-id");
                        if (attribute >= 0) {
                            this.readPushId(this.context.eatAttribute(attribute));
                            this.state = 22;
                            continue;
                        }
                        // A missing push-id drops the text and leaves state at 19.
                        return;
                    }
                    case 20: {
                        this.readPushId(s);
                        this.state = 21;
                        return;
                    }
                    case 22: {
                        final int attribute = this.context.getAttribute("", "desc");
                        if (attribute >= 0) {
                            this.readDesc(this.context.eatAttribute(attribute));
                            this.state = 25;
                            continue;
                        }
                        this.state = 25;
                        continue;
                    }
                    case 23: {
                        this.readDesc(s);
                        this.state = 24;
                        return;
                    }
                    case 26: {
                        // Text after the address child closes the optional quality-of-service slot
                        // before the loop retries in 27, where it is ignored.
                        this.state = 27;
                        continue;
                    }
                    case 28: {
                        // After completion, text is handed on via delegateText.
                        this.delegateText(s);
                        return;
                    }
                    default: {
                        // Text in any other state, such as state 25 before the address child or
                        // state 27 before the end tag, is ignored.
                        return;
                    }
                }
            }
        }
        catch (RuntimeException ex) {
            // RuntimeExceptions from anywhere in the loop, validators included, go to
            // handleTextError with the text that caused them. SAXExceptions from the read helpers
            // are checked exceptions and propagate.
            this.handleTextError(s, ex);
        }
    }

    /**
     * The message-state helpers use WhiteSpaceProcessor.collapse instead of replace. collapse also
     * trims the ends and squeezes each run of whitespace to one space: two spaces, a, three
     * spaces, b, one space becomes a, space, b.
     */
    private void readMessageStateOne(final String s) throws SAXException {
        try {
            this.impl.messageState = WhiteSpaceProcessor.collapse(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    /**
     * Same effect as readMessageStateOne; only the validator that led here differs.
     */
    private void readMessageStateTwo(final String s) throws SAXException {
        try {
            this.impl.messageState = WhiteSpaceProcessor.collapse(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    /**
     * Same collapse-and-store as the other message-state helpers, reached when the third validator
     * is the first to accept.
     */
    private void readMessageStateThree(final String s) throws SAXException {
        try {
            this.impl.messageState = WhiteSpaceProcessor.collapse(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    private void readMessageStateFour(final String s) throws SAXException {
        try {
            this.impl.messageState = WhiteSpaceProcessor.collapse(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    private void readMessageStateFive(final String s) throws SAXException {
        try {
            this.impl.messageState = WhiteSpaceProcessor.collapse(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    private void readMessageStateSix(final String s) throws SAXException {
        try {
            this.impl.messageState = WhiteSpaceProcessor.collapse(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    /**
     * Same collapse-and-store, reached only when validators one to six have all rejected the
     * value.
     */
    private void readMessageStateSeven(final String s) throws SAXException {
        try {
            this.impl.messageState = WhiteSpaceProcessor.collapse(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    private void readMessageStateEight(final String s) throws SAXException {
        try {
            this.impl.messageState = WhiteSpaceProcessor.collapse(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }

    /**
     * Last helper tried. If its validator also rejects the value, handleText returns with state
     * still 8.
     */
    private void readMessageStateNine(final String s) throws SAXException {
        try {
            this.impl.messageState = WhiteSpaceProcessor.collapse(s);
        }
        catch (Exception ex) {
            this.handleParseError(ex);
        }
    }
}
