/*
 * Fills a PushMessageImpl from SAX-style parse events as a state machine that the JAXB runtime
 * drives one event at a time. Every event method switches on the shared state field and loops with
 * continue until an event is consumed or handed on. Attributes are checked in a fixed order:
 * source-reference, ppg-notify-requested-to, deliver-after-timestamp, replace-push-id,
 * replace-method, push-id, deliver-before-timestamp and progress-notes-requested. After them come
 * one or more address children and an optional quality-of-service child. Events this handler does
 * not expect go to the superclass, and once the element has closed, events go back to the parent
 * handler.
 */
package net.rim.protocol.pap.pap20.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * States run in groups of three per attribute: N looks the attribute up, N+1 waits for its text,
 * and N+2 waits for its end. The groups are 1 to 3, 4 to 6, 7 to 9, 10 to 12, 13 to 15, 16 to 18,
 * 19 to 21 and 22 to 24; state 25 needs a first address, 26 allows more children, 27 waits for the
 * end tag and 28 means done.
 */
public class PushMessageImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    /**
     * The object under construction; parsed values are written straight into its fields and its
     * address list.
     */
    private final PushMessageImpl pushMessage;

    /**
     * Starts in the superclass's initial state, which the switches treat as state 0, where only a
     * push-message start tag is accepted.
     */
    public PushMessageImpl$Unmarshaller(PushMessageImpl pushMessage, UnmarshallingContext context) {
        super(context, "-----------------------------");
        this.pushMessage = pushMessage;
    }

    /**
     * Lets a caller resume the machine part-way; state is set after this() so that it overrides
     * whatever the first constructor left.
     */
    protected PushMessageImpl$Unmarshaller(PushMessageImpl pushMessage, UnmarshallingContext context, int startState) {
        this(pushMessage, context);
        state = startState;
    }

    /**
     * Returns the message being filled, so the runtime can tell which object this handler builds.
     */
    public Object owner() {
        return pushMessage;
    }

    /**
     * Element names are compared with == rather than equals, so a match depends on the runtime
     * passing interned strings for local names and the empty namespace URI.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException {
        int attIdx;
        // Attribute states that find nothing move straight to the next state and continue the
        // loop, so one child start tag can walk from state 1 to state 25 in a single call.
        outer : while (true) {
            switch (state) {
            case 0:
                // Only an unqualified push-message element is accepted; any other element in state
                // 0 breaks out to super.enterElement.
                if (("push-message" == ___local) && ("" == ___uri)) {
                    // Makes this element's attributes the ones that the getAttribute and
                    // eatAttribute calls in the later states search; leaveElement undoes it with
                    // popAttributes.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                break;
            case 1:
                attIdx = context.getAttribute("", "source-reference");
                if (attIdx >= 0) {
                    // eatAttribute takes the value as a string and removes the attribute from the
                    // pushed set, so a later pass through state 1 does not read it again.
                    parseSourceReference(context.eatAttribute(attIdx));
                    state = 4;
                    continue outer;
                } else {
                    state = 4;
                    continue outer;
                }
            case 4:
                attIdx = context.getAttribute("", "ppg-notify-requested-to");
                if (attIdx >= 0) {
                    parseNotifyRequestedTo(context.eatAttribute(attIdx));
                    state = 7;
                    continue outer;
                } else {
                    state = 7;
                    continue outer;
                }
            case 7:
                attIdx = context.getAttribute("", "deliver-after-timestamp");
                if (attIdx >= 0) {
                    parseDeliverAfterTimestamp(context.eatAttribute(attIdx));
                    state = 10;
                    continue outer;
                } else {
                    state = 10;
                    continue outer;
                }
            case 10:
                attIdx = context.getAttribute("", "replace-push-id");
                if (attIdx >= 0) {
                    parseReplacePushId(context.eatAttribute(attIdx));
                    state = 13;
                    continue outer;
                } else {
                    state = 13;
                    continue outer;
                }
            case 13:
                attIdx = context.getAttribute("", "replace-method");
                if (attIdx >= 0) {
                    // Unlike the attributes read as strings, replace-method is consumed, not
                    // eaten. State 14, where its text is checked against two validators, is
                    // reached only from enterAttribute case 13. The pending element event is then
                    // sent to whichever handler the context now names as current, rather than
                    // handled here.
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                } else {
                    state = 16;
                    continue outer;
                }
            case 16:
                // push-id is the only attribute with no else branch. When it is missing, the
                // switch breaks out and the event goes to the superclass instead of moving on.
                attIdx = context.getAttribute("", "push-id");
                if (attIdx >= 0) {
                    parsePushId(context.eatAttribute(attIdx));
                    state = 19;
                    continue outer;
                }
                break;
            case 19:
                attIdx = context.getAttribute("", "deliver-before-timestamp");
                if (attIdx >= 0) {
                    parseDeliverBeforeTimestamp(context.eatAttribute(attIdx));
                    state = 22;
                    continue outer;
                } else {
                    state = 22;
                    continue outer;
                }
            case 22:
                // progress-notes-requested is handled the same way as replace-method at state 13,
                // with its validated text read in state 23.
                attIdx = context.getAttribute("", "progress-notes-requested");
                if (attIdx >= 0) {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                } else {
                    state = 25;
                    continue outer;
                }
            case 25:
                // Each address start hands control to a new AddressImpl handler; the 26 passed
                // along is the state this handler takes when that child ends, and the child object
                // is appended to addresses.
                if (("address" == ___local) && ("" == ___uri)) {
                    pushMessage.addresses.add((AddressImpl) spawnChildFromEnterElement(
                            AddressImpl.class, 26, ___uri, ___local, ___qname, __atts));
                    return;
                }
                break;
            // State 26 allows more address elements or a quality-of-service element; anything else
            // moves to 27 and is looked at again, where enterElement has no case, so it ends in
            // the superclass.
            case 26:
                if (("address" == ___local) && ("" == ___uri)) {
                    pushMessage.addresses.add((AddressImpl) spawnChildFromEnterElement(
                            AddressImpl.class, 26, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if (("quality-of-service" == ___local) && ("" == ___uri)) {
                    // quality-of-service returns to state 27 rather than 26, so after it no more
                    // address elements are taken. A second quality-of-service element is not taken
                    // either.
                    pushMessage.qualityOfService = ((QualityOfServiceImpl) spawnChildFromEnterElement(
                            QualityOfServiceImpl.class, 27, ___uri, ___local, ___qname, __atts));
                    return;
                }
                state = 27;
                continue outer;
            case 28:
                // the push-message element is complete; the event belongs to the parent handler
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            }
            // Reached through each break, that is, for any state or event the switch does not
            // take. The superclass decides how to report the unexpected element.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return;
        }
    }

    /**
     * WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a space
     * without trimming, so "a\tb" is stored as "a b". Any exception from the conversion goes to
     * handleParseConversionException.
     */
    private void parseSourceReference(String s) throws SAXException {
        try {
            pushMessage.sourceReference = com.sun.xml.bind.WhiteSpaceProcessor.replace(s);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Stores the value as a whitespace-replaced string, with no date parsing; the other string
     * setters below follow the same pattern for their own field.
     */
    private void parseDeliverAfterTimestamp(String s) throws SAXException {
        try {
            pushMessage.deliverAfterTimestamp = com.sun.xml.bind.WhiteSpaceProcessor.replace(s);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseDeliverBeforeTimestamp(String s) throws SAXException {
        try {
            pushMessage.deliverBeforeTimestamp = com.sun.xml.bind.WhiteSpaceProcessor.replace(s);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseReplacePushId(String s) throws SAXException {
        try {
            pushMessage.replacePushId = com.sun.xml.bind.WhiteSpaceProcessor.replace(s);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseNotifyRequestedTo(String s) throws SAXException {
        try {
            pushMessage.notifyRequestedTo = com.sun.xml.bind.WhiteSpaceProcessor.replace(s);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parsePushId(String s) throws SAXException {
        try {
            pushMessage.pushId = com.sun.xml.bind.WhiteSpaceProcessor.replace(s);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Walks the same attribute states as enterElement, so an empty push-message with all its
     * attributes still gets them read when its end tag arrives.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
        outer : while (true) {
            switch (state) {
            case 1:
                {
                    int attIdx = context.getAttribute("", "source-reference");
                    if (attIdx >= 0) {
                        parseSourceReference(context.eatAttribute(attIdx));
                        state = 4;
                        continue outer;
                    } else {
                        state = 4;
                        continue outer;
                    }
                }
            case 4:
                {
                    int attIdx = context.getAttribute("", "ppg-notify-requested-to");
                    if (attIdx >= 0) {
                        parseNotifyRequestedTo(context.eatAttribute(attIdx));
                        state = 7;
                        continue outer;
                    } else {
                        state = 7;
                        continue outer;
                    }
                }
            case 7:
                {
                    int attIdx = context.getAttribute("", "deliver-after-timestamp");
                    if (attIdx >= 0) {
                        parseDeliverAfterTimestamp(context.eatAttribute(attIdx));
                        state = 10;
                        continue outer;
                    } else {
                        state = 10;
                        continue outer;
                    }
                }
            case 10:
                {
                    int attIdx = context.getAttribute("", "replace-push-id");
                    if (attIdx >= 0) {
                        parseReplacePushId(context.eatAttribute(attIdx));
                        state = 13;
                        continue outer;
                    } else {
                        state = 13;
                        continue outer;
                    }
                }
            // As in enterElement, a replace-method that is present is consumed and the end event
            // is sent on to the current handler.
            case 13:
                {
                    int attIdx = context.getAttribute("", "replace-method");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    } else {
                        state = 16;
                        continue outer;
                    }
                }
            // Without push-id the end tag falls through to super.leaveElement.
            case 16:
                {
                    int attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        parsePushId(context.eatAttribute(attIdx));
                        state = 19;
                        continue outer;
                    }
                    break;
                }
            case 19:
                {
                    int attIdx = context.getAttribute("", "deliver-before-timestamp");
                    if (attIdx >= 0) {
                        parseDeliverBeforeTimestamp(context.eatAttribute(attIdx));
                        state = 22;
                        continue outer;
                    } else {
                        state = 22;
                        continue outer;
                    }
                }
            case 22:
                {
                    int attIdx = context.getAttribute("", "progress-notes-requested");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    } else {
                        state = 25;
                        continue outer;
                    }
                }
            // There is no case 25, so a push-message that closes without any address child goes to
            // the superclass. From 26 the machine moves to 27 to check the end tag.
            case 26:
                state = 27;
                continue;
            case 27:
                if (("push-message" == ___local) && ("" == ___uri)) {
                    // Drops the attribute set pushed at the start tag. State 28 then routes later
                    // events to the parent handler.
                    context.popAttributes();
                    state = 28;
                    return;
                }
                break;
            // A further end event after completion belongs to the enclosing element, so it is
            // handed back to the parent handler.
            case 28:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * Used when attributes arrive as separate events. A matching name moves to the text-waiting
     * state (N+1); any other name skips to the next attribute group and is looked at again.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
        while (true) {
            switch (state) {
            case 1:
                if (("source-reference" == ___local) && ("" == ___uri)) {
                    this.state = 2;
                    return;
                } else {
                    this.state = 4;
                    continue;
                }
            case 4:
                if (("ppg-notify-requested-to" == ___local) && ("" == ___uri)) {
                    this.state = 5;
                    return;
                } else {
                    this.state = 7;
                    continue;
                }
            case 7:
                if (("deliver-after-timestamp" == ___local) && ("" == ___uri)) {
                    this.state = 8;
                    return;
                } else {
                    this.state = 10;
                    continue;
                }
            case 10:
                if (("replace-push-id" == ___local) && ("" == ___uri)) {
                    this.state = 11;
                    return;
                } else {
                    this.state = 13;
                    continue;
                }
            case 13:
                if (("replace-method" == ___local) && ("" == ___uri)) {
                    this.state = 14;
                    return;
                } else {
                    this.state = 16;
                    continue;
                }
            // push-id again has no skip branch: a different attribute name in state 16 goes to the
            // superclass.
            case 16:
                if (("push-id" == ___local) && ("" == ___uri)) {
                    this.state = 17;
                    return;
                }
                break;
            case 19:
                if (("deliver-before-timestamp" == ___local) && ("" == ___uri)) {
                    this.state = 20;
                    return;
                } else {
                    this.state = 22;
                    continue;
                }
            case 22:
                if (("progress-notes-requested" == ___local) && ("" == ___uri)) {
                    this.state = 23;
                    return;
                } else {
                    this.state = 25;
                    continue;
                }
            // Attribute events seen after the children are handled by state 27, which has no case
            // here, so they end in the superclass.
            case 26:
                this.state = 27;
                continue;
            case 28:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * The even-numbered states 3 to 24 accept the end of the attribute just read and move to the
     * next group. The lookup states repeat the element-driven scan so that a leave event can also
     * walk past attributes already in the pushed set.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
        outer : while (true) {
            switch (state) {
            case 1:
                {
                    int attIdx = context.getAttribute("", "source-reference");
                    if (attIdx >= 0) {
                        parseSourceReference(context.eatAttribute(attIdx));
                        state = 4;
                        continue outer;
                    } else {
                        state = 4;
                        continue outer;
                    }
                }
            // Reached after handleText has stored the source-reference value. A different name
            // here is an error handled by the superclass.
            case 3:
                if (("source-reference" == ___local) && ("" == ___uri)) {
                    state = 4;
                    return;
                }
                break;
            case 4:
                {
                    int attIdx = context.getAttribute("", "ppg-notify-requested-to");
                    if (attIdx >= 0) {
                        parseNotifyRequestedTo(context.eatAttribute(attIdx));
                        state = 7;
                        continue outer;
                    } else {
                        state = 7;
                        continue outer;
                    }
                }
            case 6:
                if (("ppg-notify-requested-to" == ___local) && ("" == ___uri)) {
                    state = 7;
                    return;
                }
                break;
            case 7:
                {
                    int attIdx = context.getAttribute("", "deliver-after-timestamp");
                    if (attIdx >= 0) {
                        parseDeliverAfterTimestamp(context.eatAttribute(attIdx));
                        state = 10;
                        continue outer;
                    } else {
                        state = 10;
                        continue outer;
                    }
                }
            case 9:
                if (("deliver-after-timestamp" == ___local) && ("" == ___uri)) {
                    state = 10;
                    return;
                }
                break;
            case 10:
                {
                    int attIdx = context.getAttribute("", "replace-push-id");
                    if (attIdx >= 0) {
                        parseReplacePushId(context.eatAttribute(attIdx));
                        state = 13;
                        continue outer;
                    } else {
                        state = 13;
                        continue outer;
                    }
                }
            case 12:
                if (("replace-push-id" == ___local) && ("" == ___uri)) {
                    state = 13;
                    return;
                }
                break;
            case 13:
                {
                    int attIdx = context.getAttribute("", "replace-method");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    } else {
                        state = 16;
                        continue outer;
                    }
                }
            // Entered from handleText case 14 only when one of the two validators accepted the
            // value. If neither accepted, the state stays 14, which this switch does not cover.
            case 15:
                if (("replace-method" == ___local) && ("" == ___uri)) {
                    state = 16;
                    return;
                }
                break;
            case 16:
                {
                    int attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        parsePushId(context.eatAttribute(attIdx));
                        state = 19;
                        continue outer;
                    }
                    break;
                }
            case 18:
                if (("push-id" == ___local) && ("" == ___uri)) {
                    state = 19;
                    return;
                }
                break;
            case 19:
                {
                    int attIdx = context.getAttribute("", "deliver-before-timestamp");
                    if (attIdx >= 0) {
                        parseDeliverBeforeTimestamp(context.eatAttribute(attIdx));
                        state = 22;
                        continue outer;
                    } else {
                        state = 22;
                        continue outer;
                    }
                }
            case 21:
                if (("deliver-before-timestamp" == ___local) && ("" == ___uri)) {
                    state = 22;
                    return;
                }
                break;
            case 22:
                {
                    int attIdx = context.getAttribute("", "progress-notes-requested");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    } else {
                        state = 25;
                        continue outer;
                    }
                }
            case 24:
                if (("progress-notes-requested" == ___local) && ("" == ___uri)) {
                    state = 25;
                    return;
                }
                break;
            case 26:
                state = 27;
                continue;
            case 28:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            }
            // Covers every state with no case or match, including the text-waiting states such as
            // 2 or 17, where an attribute ends before any text.
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * Text drives the N+1 states: each stores the string and moves to N+2. Text in a state with no
     * case falls out of the switch and is ignored, not sent to the superclass.
     */
    public void handleText(String string) throws SAXException {
        try {
            outer : while (true) {
                switch (state) {
                case 1:
                    {
                        int attIdx = context.getAttribute("", "source-reference");
                        if (attIdx >= 0) {
                            parseSourceReference(context.eatAttribute(attIdx));
                            state = 4;
                            continue outer;
                        } else {
                            state = 4;
                            continue outer;
                        }
                    }
                // Example: for source-reference="  x", state 2 stores "  x" unchanged because
                // replace keeps spaces, and state 3 then expects the attribute to end.
                case 2:
                    parseSourceReference(string);
                    state = 3;
                    return;
                case 4:
                    {
                        int attIdx = context.getAttribute("", "ppg-notify-requested-to");
                        if (attIdx >= 0) {
                            parseNotifyRequestedTo(context.eatAttribute(attIdx));
                            state = 7;
                            continue outer;
                        } else {
                            state = 7;
                            continue outer;
                        }
                    }
                case 5:
                    parseNotifyRequestedTo(string);
                    state = 6;
                    return;
                case 7:
                    {
                        int attIdx = context.getAttribute("", "deliver-after-timestamp");
                        if (attIdx >= 0) {
                            parseDeliverAfterTimestamp(context.eatAttribute(attIdx));
                            state = 10;
                            continue outer;
                        } else {
                            state = 10;
                            continue outer;
                        }
                    }
                case 8:
                    parseDeliverAfterTimestamp(string);
                    state = 9;
                    return;
                case 10:
                    {
                        int attIdx = context.getAttribute("", "replace-push-id");
                        if (attIdx >= 0) {
                            parseReplacePushId(context.eatAttribute(attIdx));
                            state = 13;
                            continue outer;
                        } else {
                            state = 13;
                            continue outer;
                        }
                    }
                case 11:
                    parseReplacePushId(string);
                    state = 12;
                    return;
                case 13:
                    {
                        int attIdx = context.getAttribute("", "replace-method");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            // The text is sent on to the current handler after the consume,
                            // matching the handling of the other event kinds in state 13.
                            context.getCurrentHandler().text(string);
                            return;
                        } else {
                            state = 16;
                            continue outer;
                        }
                    }
                case 14:
                    // The two validators are tried in order, and whichever accepts first picks the
                    // setter. Both setters store the collapsed string in replaceMethod.
                    if (PushMessageImpl.firstReplaceMethodValidator().isValid(string, this.context)) {
                        parseReplaceMethod(string);
                        this.state = 15;
                        return;
                    } else if (PushMessageImpl.secondReplaceMethodValidator().isValid(string, this.context)) {
                        parseReplaceMethodAlt(string);
                        this.state = 15;
                        return;
                    } else {
                        // Text that neither validator accepts is dropped, and the state stays 14.
                        return;
                    }
                case 16:
                    {
                        int attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            parsePushId(context.eatAttribute(attIdx));
                            state = 19;
                            continue outer;
                        } else {
                            // Here a missing push-id only drops the text and leaves the state at
                            // 16, unlike the element and attribute handlers, which go to the
                            // superclass.
                            return;
                        }
                    }
                case 17:
                    parsePushId(string);
                    state = 18;
                    return;
                case 19:
                    {
                        int attIdx = context.getAttribute("", "deliver-before-timestamp");
                        if (attIdx >= 0) {
                            parseDeliverBeforeTimestamp(context.eatAttribute(attIdx));
                            state = 22;
                            continue outer;
                        } else {
                            state = 22;
                            continue outer;
                        }
                    }
                case 20:
                    parseDeliverBeforeTimestamp(string);
                    state = 21;
                    return;
                case 22:
                    {
                        int attIdx = context.getAttribute("", "progress-notes-requested");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(string);
                            return;
                        } else {
                            state = 25;
                            continue outer;
                        }
                    }
                case 23:
                    // Same two-validator rule as state 14; the collapsed value goes into
                    // progressNotesRequested whichever validator accepts.
                    if (PushMessageImpl.firstProgressNotesValidator().isValid(string, this.context)) {
                        parseProgressNotesRequested(string);
                        this.state = 24;
                        return;
                    } else if (PushMessageImpl.secondProgressNotesValidator().isValid(string, this.context)) {
                        parseProgressNotesRequestedAlt(string);
                        this.state = 24;
                        return;
                    } else {
                        return;
                    }
                case 26:
                    state = 27;
                    continue;
                case 28:
                    // Text after the push-message end tag belongs to the enclosing element.
                    revertToParentFromText(string);
                    return;
                }
                return;
            }
        } catch (RuntimeException e) {
            // Runtime failures from the lookups, validators or parse helpers are passed with the
            // offending text to handleUnexpectedTextException and not thrown further.
            handleUnexpectedTextException(string, e);
        }
    }

    /**
     * collapse also trims and reduces each run of spaces to one space, so "  true  " is stored as
     * "true". Conversion failures go to handleParseConversionException.
     */
    private void parseProgressNotesRequested(String s) throws SAXException {
        try {
            pushMessage.progressNotesRequested = com.sun.xml.bind.WhiteSpaceProcessor.collapse(s);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Reached when only the second progress-notes validator accepts the text; it stores the same
     * collapsed form in the same field as the first setter.
     */
    private void parseProgressNotesRequestedAlt(String s) throws SAXException {
        try {
            pushMessage.progressNotesRequested = com.sun.xml.bind.WhiteSpaceProcessor.collapse(s);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Stores the collapsed replace-method text once the first validator in handleText state 14 has
     * accepted it.
     */
    private void parseReplaceMethod(String s) throws SAXException {
        try {
            pushMessage.replaceMethod = com.sun.xml.bind.WhiteSpaceProcessor.collapse(s);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Reached when only the second replace-method validator accepts. It writes the same field in
     * the same collapsed form as the first setter.
     */
    private void parseReplaceMethodAlt(String s) throws SAXException {
        try {
            pushMessage.replaceMethod = com.sun.xml.bind.WhiteSpaceProcessor.collapse(s);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
