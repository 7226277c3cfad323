/*
 * Turns the SAX-style element, attribute and text events of one push-response element into field
 * values on a single PushResponseImpl. An integer state, shared by all event methods, drives the
 * reading in a fixed order: the start tag, then the optional reply-time, sender-name and
 * sender-address attributes, then push-id, then any number of progress-note children, then one
 * response-result child, then the end tag. Attribute values come by one of two paths, both ending
 * in the same setters. One path looks them up in the pushed attribute set with getAttribute and
 * eatAttribute. The other follows enter, text and leave attribute events. Child elements are
 * parsed by spawned child handlers, which resume this one at a given state.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// State machine that fills a PushResponseImpl from the events of a push-response element.
public class PushResponseImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The target object: every setter and every child result writes into it, and owner() returns
     * it.
     */
    private final PushResponseImpl pushResponse;

    /**
     * Leaves state as the superclass sets it; case 0 is the state that waits for the push-response
     * start tag. The string is passed to the superclass unchanged.
     */
    public PushResponseImpl$Unmarshaller(final PushResponseImpl obj, final UnmarshallingContext context) {
        super(context, "-----------------");
        pushResponse = obj;
    }

    /**
     * Lets a caller resume mid-element, e.g. startState 13 jumps straight to the child elements.
     * The chained constructor runs first, so this assignment overrides any state it set.
     */
    protected PushResponseImpl$Unmarshaller(final PushResponseImpl obj, final UnmarshallingContext context, int startState) {
        this(obj, context);
        state = startState;
    }

    public Object owner() {
        return (pushResponse);
    }

    public void enterElement(final String ___uri, final String ___local, final String ___qname, final Attributes __atts)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
                case 0:
                    // Names are compared with ==, so a match needs the same String instance as the
                    // literal. The empty URI means no namespace.
                    if (("push-response" == ___local)&&("" == ___uri)) {
                        // Saves the tag's attributes so the later states can find and eat them one
                        // by one. They are popped again when the end tag arrives in state 15.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case 1:
                    // A child start tag can arrive while attributes are still pending, so those
                    // are drained first. If reply-time was on the tag it is eaten and stored.
                    // Either way the machine moves on to sender-name and re-checks the same event.
                    attIdx = context.getAttribute("", "reply-time");
                    if (attIdx >= 0) {
                        setReplyTime(context.eatAttribute(attIdx));
                        state = 4;
                        continue outer;
                    } else {
                        state = 4;
                        continue outer;
                    }
                case 4:
                    attIdx = context.getAttribute("", "sender-name");
                    if (attIdx >= 0) {
                        setSenderName(context.eatAttribute(attIdx));
                        state = 7;
                        continue outer;
                    } else {
                        state = 7;
                        continue outer;
                    }
                case 7:
                    attIdx = context.getAttribute("", "sender-address");
                    if (attIdx >= 0) {
                        setSenderAddress(context.eatAttribute(attIdx));
                        state = 10;
                        continue outer;
                    } else {
                        state = 10;
                        continue outer;
                    }
                case 10:
                    // Unlike the three earlier attributes, push-id has no skip branch. Without it
                    // the event drops to the superclass handler and never reaches state 13.
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        setPushId(context.eatAttribute(attIdx));
                        state = 13;
                        continue outer;
                    }
                    break;
                case 13:
                    if (("progress-note" == ___local)&&("" == ___uri)) {
                        // The child handler parses the progress-note and returns control here in
                        // state 14. The class object is loaded once and cached in a static field
                        // of PushResponseImpl.
                        pushResponse.getProgressNotes().add(((ProgressNoteImpl) spawnChildFromEnterElement(((PushResponseImpl.progressNoteClass == null)?(PushResponseImpl.progressNoteClass = PushResponseImpl.loadClass("net.rim.protocol.pap.pap10.impl.ProgressNoteImpl")):PushResponseImpl.progressNoteClass), 14, ___uri, ___local, ___qname, __atts)));
                        return ;
                    } else {
                        // Without a first progress-note, the machine moves to 14 without consuming
                        // the event, so the same tag is tested there for response-result.
                        state = 14;
                        continue outer;
                    }
                case 14:
                    // State 14 returns to itself, so any number of progress-note siblings are
                    // added in document order.
                    if (("progress-note" == ___local)&&("" == ___uri)) {
                        pushResponse.getProgressNotes().add(((ProgressNoteImpl) spawnChildFromEnterElement(((PushResponseImpl.progressNoteClass == null)?(PushResponseImpl.progressNoteClass = PushResponseImpl.loadClass("net.rim.protocol.pap.pap10.impl.ProgressNoteImpl")):PushResponseImpl.progressNoteClass), 14, ___uri, ___local, ___qname, __atts)));
                        return ;
                    } else {
                        if (("response-result" == ___local)&&("" == ___uri)) {
                            // response-result fills a single field. Its child handler resumes at
                            // 15, where only the push-response end tag matches, so a second
                            // response-result goes to the superclass handler.
                            pushResponse.responseResult = ((ResponseResultImpl) spawnChildFromEnterElement(((PushResponseImpl.responseResultClass == null)?(PushResponseImpl.responseResultClass = PushResponseImpl.loadClass("net.rim.protocol.pap.pap10.impl.ResponseResultImpl")):PushResponseImpl.responseResultClass), 15, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                    }
                    break;
                case 16:
                    // The element has ended, so further start tags go back to the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    /**
     * WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a space, e.g.
     * "a\tb" becomes "a b". Any exception from the store goes to reportError instead of escaping
     * directly. The three setters below work the same way.
     */
    private void setSenderAddress(java.lang.String $value)
        throws SAXException
    {
        try {
            pushResponse.senderAddress = WhiteSpaceProcessor.replace($value);
        } catch (java.lang.Exception e) {
            reportError(e);
        }
    }

    private void setSenderName(java.lang.String $value)
        throws SAXException
    {
        try {
            pushResponse.senderName = WhiteSpaceProcessor.replace($value);
        } catch (java.lang.Exception e) {
            reportError(e);
        }
    }

    private void setReplyTime(java.lang.String $value)
        throws SAXException
    {
        try {
            pushResponse.replyTime = WhiteSpaceProcessor.replace($value);
        } catch (java.lang.Exception e) {
            reportError(e);
        }
    }

    private void setPushId(java.lang.String $value)
        throws SAXException
    {
        try {
            pushResponse.pushId = WhiteSpaceProcessor.replace($value);
        } catch (java.lang.Exception e) {
            reportError(e);
        }
    }

    /**
     * An end tag in states 1 to 10 means the element had no children. The same attribute drain as
     * in enterElement runs first, so attributes on an empty tag are still stored.
     */
    public void leaveElement(final String ___uri, final String ___local, final String ___qname)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
                case 1:
                    attIdx = context.getAttribute("", "reply-time");
                    if (attIdx >= 0) {
                        setReplyTime(context.eatAttribute(attIdx));
                        state = 4;
                        continue outer;
                    } else {
                        state = 4;
                        continue outer;
                    }
                case 4:
                    attIdx = context.getAttribute("", "sender-name");
                    if (attIdx >= 0) {
                        setSenderName(context.eatAttribute(attIdx));
                        state = 7;
                        continue outer;
                    } else {
                        state = 7;
                        continue outer;
                    }
                case 7:
                    attIdx = context.getAttribute("", "sender-address");
                    if (attIdx >= 0) {
                        setSenderAddress(context.eatAttribute(attIdx));
                        state = 10;
                        continue outer;
                    } else {
                        state = 10;
                        continue outer;
                    }
                case 10:
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        setPushId(context.eatAttribute(attIdx));
                        state = 13;
                        continue outer;
                    }
                    break;
                case 13:
                    // No children were seen, so the end tag is retried in state 14. That state has
                    // no case in this method, so the tag reaches the superclass handler.
                    state = 14;
                    continue outer;
                case 15:
                    if (("push-response" == ___local)&&("" == ___uri)) {
                        // Pops the attribute set pushed at the start tag, which keeps the
                        // context's stack balanced for the parent.
                        context.popAttributes();
                        state = 16;
                        return ;
                    }
                    break;
                case 16:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * Handles attributes delivered as events rather than through the pushed set. A matching name
     * moves to that attribute's value-waiting state (2, 5, 8 or 11). A non-matching name skips the
     * current optional attribute and tries the next one. For example, sender-address arriving in
     * state 1 goes from 1 to 4 to 7 and lands in 8.
     */
    public void enterAttribute(final String ___uri, final String ___local, final String ___qname)
        throws SAXException
    {
        outer:
        while (true) {
            switch (state) {
                case 1:
                    if (("reply-time" == ___local)&&("" == ___uri)) {
                        state = 2;
                        return ;
                    } else {
                        state = 4;
                        continue outer;
                    }
                case 4:
                    if (("sender-name" == ___local)&&("" == ___uri)) {
                        state = 5;
                        return ;
                    } else {
                        state = 7;
                        continue outer;
                    }
                case 7:
                    if (("sender-address" == ___local)&&("" == ___uri)) {
                        state = 8;
                        return ;
                    } else {
                        state = 10;
                        continue outer;
                    }
                case 10:
                    if (("push-id" == ___local)&&("" == ___uri)) {
                        state = 11;
                        return ;
                    }
                    break;
                case 13:
                    state = 14;
                    continue outer;
                case 16:
                    // Attribute events that arrive after the element has ended go to the
                    // unknown-attribute handler.
                    enterUnknownAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * States 3, 6, 9 and 12 follow a stored value. The closing event for that same attribute
     * advances to the next attribute's state, e.g. leaving reply-time in state 3 moves to 4. Any
     * other name there falls to the superclass.
     */
    public void leaveAttribute(final String ___uri, final String ___local, final String ___qname)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
                case 1:
                    attIdx = context.getAttribute("", "reply-time");
                    if (attIdx >= 0) {
                        setReplyTime(context.eatAttribute(attIdx));
                        state = 4;
                        continue outer;
                    } else {
                        state = 4;
                        continue outer;
                    }
                case 3:
                    if (("reply-time" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case 4:
                    attIdx = context.getAttribute("", "sender-name");
                    if (attIdx >= 0) {
                        setSenderName(context.eatAttribute(attIdx));
                        state = 7;
                        continue outer;
                    } else {
                        state = 7;
                        continue outer;
                    }
                case 6:
                    if (("sender-name" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    break;
                case 7:
                    attIdx = context.getAttribute("", "sender-address");
                    if (attIdx >= 0) {
                        setSenderAddress(context.eatAttribute(attIdx));
                        state = 10;
                        continue outer;
                    } else {
                        state = 10;
                        continue outer;
                    }
                case 9:
                    if (("sender-address" == ___local)&&("" == ___uri)) {
                        state = 10;
                        return ;
                    }
                    break;
                case 10:
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        setPushId(context.eatAttribute(attIdx));
                        state = 13;
                        continue outer;
                    }
                    break;
                case 12:
                    if (("push-id" == ___local)&&("" == ___uri)) {
                        state = 13;
                        return ;
                    }
                    break;
                case 13:
                    state = 14;
                    continue outer;
                case 16:
                    leaveUnknownAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * In value-waiting states 2, 5, 8 and 11, the text is the attribute's value and is stored
     * before the machine moves to the matching after-value state. In the pending states 1, 4, 7
     * and 10, the attribute drain runs first.
     */
    public void handleText(final String value)
        throws SAXException
    {
        try {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case 1:
                        attIdx = context.getAttribute("", "reply-time");
                        if (attIdx >= 0) {
                            setReplyTime(context.eatAttribute(attIdx));
                            state = 4;
                            continue outer;
                        } else {
                            state = 4;
                            continue outer;
                        }
                    // Reached only after enterAttribute saw reply-time. The next leaveAttribute
                    // must then find state 3.
                    case 2:
                        setReplyTime(value);
                        state = 3;
                        return ;
                    case 4:
                        attIdx = context.getAttribute("", "sender-name");
                        if (attIdx >= 0) {
                            setSenderName(context.eatAttribute(attIdx));
                            state = 7;
                            continue outer;
                        } else {
                            state = 7;
                            continue outer;
                        }
                    case 5:
                        setSenderName(value);
                        state = 6;
                        return ;
                    case 7:
                        attIdx = context.getAttribute("", "sender-address");
                        if (attIdx >= 0) {
                            setSenderAddress(context.eatAttribute(attIdx));
                            state = 10;
                            continue outer;
                        } else {
                            state = 10;
                            continue outer;
                        }
                    case 8:
                        setSenderAddress(value);
                        state = 9;
                        return ;
                    case 10:
                        attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            setPushId(context.eatAttribute(attIdx));
                            state = 13;
                            continue outer;
                        }
                        break;
                    case 11:
                        setPushId(value);
                        state = 12;
                        return ;
                    case 13:
                        state = 14;
                        continue outer;
                    case 16:
                        handleUnknownText(value);
                        return ;
                }
                // Text in a state without a case, such as whitespace between children in state 14,
                // is dropped here without calling the superclass.
                return ;
            }
        } catch (java.lang.RuntimeException e) {
            // A RuntimeException from the setters or the drain goes to handleTextFailure together
            // with the text that caused it. A SAXException is not caught here and propagates to
            // the caller.
            handleTextFailure(value, e);
        }
    }

}
