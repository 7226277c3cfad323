/*
 * Builds a PushResponseImpl from SAX-style events using a state machine kept in the inherited
 * state field. Starting at state 0, the push-response start tag saves its attributes in the shared
 * context, and states 1, 4, 7 and 10 then take reply-time, sender-name, sender-address and push-id
 * in that order; the first three may be absent, but push-id is needed to reach state 13. Any
 * number of progress-note children follow, then a response-result child leads to state 15. The
 * matching end tag pops the attributes and sets state 16, which hands every later event back to
 * the parent handler.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Each of the four event methods repeats the attribute-consuming cases 1, 4, 7 and 10, so pending
 * attributes are stored whichever event arrives first after the start tag.
 */
public class PushResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled in, returned by owner(); the setters and child spawns write straight
     * into its fields and progressNote list.
     */
    private final net.rim.protocol.pap.pap20.impl.PushResponseImpl pushResponse;

    /**
     * Starts in the inherited default state, which the switches treat as state 0, waiting for the
     * push-response start tag.
     */
    public PushResponseImpl$Unmarshaller(net.rim.protocol.pap.pap20.impl.PushResponseImpl pushResponsearg, UnmarshallingContext contextarg) {
        super(contextarg, "-----------------");
        pushResponse = pushResponsearg;
    }

    /**
     * Lets a caller resume the machine at a given state instead of 0; the state is assigned after
     * this(...) so it overrides whatever the other constructor leaves.
     */
    protected PushResponseImpl$Unmarshaller(net.rim.protocol.pap.pap20.impl.PushResponseImpl pushResponsearg, UnmarshallingContext contextarg, int state) {
        this(pushResponsearg, contextarg);
        this.state = state;
    }

    /**
     * Hands back the same PushResponseImpl given to the constructor, so the parent can collect the
     * finished object.
     */
    public Object owner() {
        return pushResponse;
    }

    /**
     * Example: for <push-response push-id="7"><response-result/></push-response>, state 0 saves
     * the attributes and moves to 1. The response-result start then passes 1 to 4, 7 and 10 with
     * nothing found, eats push-id and reaches 13. It falls through to 14 and spawns the child with
     * return state 15.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        // Attribute states consume their attribute (if present) and re-dispatch on the next state.
        outer:
        while (true) {
            switch (state) {
                case  0 :
                    // Only a push-response start tag with an empty namespace URI is accepted here;
                    // anything else falls to the inherited handler.
                    if (("push-response" == ___local)&&("" == ___uri)) {
                        // The attributes stay in the context so states 1 to 10 can look them up
                        // and remove them one at a time with eatAttribute.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "reply-time");
                    if (attIdx >= 0) {
                        setReplyTime(context.eatAttribute(attIdx));
                        state = 4;
                        continue outer;
                    } else {
                        state = 4;
                        continue outer;
                    }
                case  4 :
                    attIdx = context.getAttribute("", "sender-name");
                    if (attIdx >= 0) {
                        setSenderName(context.eatAttribute(attIdx));
                        state = 7;
                        continue outer;
                    } else {
                        state = 7;
                        continue outer;
                    }
                case  7 :
                    attIdx = context.getAttribute("", "sender-address");
                    if (attIdx >= 0) {
                        setSenderAddress(context.eatAttribute(attIdx));
                        state = 10;
                        continue outer;
                    } else {
                        state = 10;
                        continue outer;
                    }
                case  10 :
                    // push-id is the only attribute whose absence stops the machine: on a miss it
                    // breaks to the inherited enterElement instead of moving on.
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        setPushId(context.eatAttribute(attIdx));
                        state = 13;
                        continue outer;
                    } else {
                        break;
                    }
                // Reached only after push-id has been stored, so every progress-note and
                // response-result child is attached to an object that already has its attributes.
                case  13 :
                    if (("progress-note" == ___local)&&("" == ___uri)) {
                        // The child handler fills a new ProgressNoteImpl, and 14 is passed as the
                        // state to come back to, so further progress-note elements loop through
                        // state 14.
                        pushResponse.progressNote.add(((net.rim.protocol.pap.pap20.impl.ProgressNoteImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.ProgressNoteImpl.class), 14, ___uri, ___local, ___qname, __atts)));
                        return ;
                    } else {
                        // No break follows, so control falls into case 14 with the same element
                        // and tests it for response-result as well.
                        state = 14;
                    }
                case  14 :
                    if (("progress-note" == ___local)&&("" == ___uri)) {
                        pushResponse.progressNote.add(((net.rim.protocol.pap.pap20.impl.ProgressNoteImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.ProgressNoteImpl.class), 14, ___uri, ___local, ___qname, __atts)));
                        return ;
                    } else {
                        if (("response-result" == ___local)&&("" == ___uri)) {
                            // Replaces rather than appends, and passes 15 so that afterwards only
                            // the closing push-response tag is accepted.
                            pushResponse.responseResult = ((net.rim.protocol.pap.pap20.impl.ResponseResultImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.ResponseResultImpl.class), 15, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                    }
                    break;
                case  16 :
                    // State 16 means this element is complete; the event belongs to an enclosing
                    // element, so it is handed up instead of handled here.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Reached by every unmatched case above and any state with no case, leaving the
            // unexpected event to the inherited handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    /**
     * The attribute cases let an element with no children still have its attributes stored before
     * its end tag is checked.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
                case  1 :
                    attIdx = context.getAttribute("", "reply-time");
                    if (attIdx >= 0) {
                        setReplyTime(context.eatAttribute(attIdx));
                        state = 4;
                        continue outer;
                    } else {
                        state = 4;
                        continue outer;
                    }
                case  4 :
                    attIdx = context.getAttribute("", "sender-name");
                    if (attIdx >= 0) {
                        setSenderName(context.eatAttribute(attIdx));
                        state = 7;
                        continue outer;
                    } else {
                        state = 7;
                        continue outer;
                    }
                case  7 :
                    attIdx = context.getAttribute("", "sender-address");
                    if (attIdx >= 0) {
                        setSenderAddress(context.eatAttribute(attIdx));
                        state = 10;
                        continue outer;
                    } else {
                        state = 10;
                        continue outer;
                    }
                case  10 :
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        setPushId(context.eatAttribute(attIdx));
                        state = 13;
                        continue outer;
                    } else {
                        break;
                    }
                // An end tag in state 13 or 14 means response-result never appeared; the state is
                // advanced to 14 and the event goes to the inherited handler.
                case  13 :
                    state = 14;
                case  14 :
                    break;
                case  15 :
                    // Only the closing push-response tag with an empty URI completes this element.
                    if (("push-response" == ___local)&&("" == ___uri)) {
                        // Balances the pushAttributes call made in state 0, so the context's
                        // attribute stack is left as it was found.
                        context.popAttributes();
                        state = 16;
                        return ;
                    }
                    break;
                case  16 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * Used when attributes arrive as separate events rather than in the start tag; a matching name
     * moves to the value state 2, 5, 8 or 11, and a non-matching one falls through the later
     * optional attributes.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  1 :
                if (("reply-time" == ___local)&&("" == ___uri)) {
                    state = 2;
                    return ;
                } else {
                    // No break follows, so a missing reply-time falls straight into the
                    // sender-name test with the same attribute name.
                    state = 4;
                }
            case  4 :
                if (("sender-name" == ___local)&&("" == ___uri)) {
                    state = 5;
                    return ;
                } else {
                    state = 7;
                }
            case  7 :
                if (("sender-address" == ___local)&&("" == ___uri)) {
                    state = 8;
                    return ;
                } else {
                    state = 10;
                }
            case  10 :
                if (("push-id" == ___local)&&("" == ___uri)) {
                    state = 11;
                    return ;
                }
                // An attribute that is none of the four, or one that comes after push-id would be
                // expected, goes to the inherited handler.
                break;
            case  13 :
                state = 14;
            case  14 :
                break;
            case  16 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    /**
     * States 3, 6, 9 and 12 close the attribute whose value handleText just stored and move to the
     * next attribute state.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
                case  1 :
                    attIdx = context.getAttribute("", "reply-time");
                    if (attIdx >= 0) {
                        setReplyTime(context.eatAttribute(attIdx));
                        state = 4;
                        continue outer;
                    } else {
                        state = 4;
                        continue outer;
                    }
                // Reached only from state 2 via handleText, so the reply-time value has already
                // been set.
                case  3 :
                    if (("reply-time" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case  4 :
                    attIdx = context.getAttribute("", "sender-name");
                    if (attIdx >= 0) {
                        setSenderName(context.eatAttribute(attIdx));
                        state = 7;
                        continue outer;
                    } else {
                        state = 7;
                        continue outer;
                    }
                case  6 :
                    if (("sender-name" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    break;
                case  7 :
                    attIdx = context.getAttribute("", "sender-address");
                    if (attIdx >= 0) {
                        setSenderAddress(context.eatAttribute(attIdx));
                        state = 10;
                        continue outer;
                    } else {
                        state = 10;
                        continue outer;
                    }
                case  9 :
                    if (("sender-address" == ___local)&&("" == ___uri)) {
                        state = 10;
                        return ;
                    }
                    break;
                case  10 :
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        setPushId(context.eatAttribute(attIdx));
                        state = 13;
                        continue outer;
                    } else {
                        break;
                    }
                case  12 :
                    if (("push-id" == ___local)&&("" == ___uri)) {
                        state = 13;
                        return ;
                    }
                    break;
                case  13 :
                    state = 14;
                case  14 :
                    break;
                case  16 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * Text usually arrives only in the value states 2, 5, 8 and 11; in other states it is ignored,
     * apart from state 16, where it is passed to the parent.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "reply-time");
                        if (attIdx >= 0) {
                            setReplyTime(context.eatAttribute(attIdx));
                            state = 4;
                            continue outer;
                        } else {
                            state = 4;
                            continue outer;
                        }
                    // Stores the text as the attribute value and moves to state 3, where
                    // leaveAttribute waits for the attribute end.
                    case  2 :
                        setReplyTime(value);
                        state = 3;
                        return ;
                    case  4 :
                        attIdx = context.getAttribute("", "sender-name");
                        if (attIdx >= 0) {
                            setSenderName(context.eatAttribute(attIdx));
                            state = 7;
                            continue outer;
                        } else {
                            state = 7;
                            continue outer;
                        }
                    case  5 :
                        setSenderName(value);
                        state = 6;
                        return ;
                    case  7 :
                        attIdx = context.getAttribute("", "sender-address");
                        if (attIdx >= 0) {
                            setSenderAddress(context.eatAttribute(attIdx));
                            state = 10;
                            continue outer;
                        } else {
                            state = 10;
                            continue outer;
                        }
                    case  8 :
                        setSenderAddress(value);
                        state = 9;
                        return ;
                    // Unlike the other event methods, a missing push-id here returns quietly,
                    // leaving the state at 10 for the next event to retry.
                    case  10 :
                        attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            setPushId(context.eatAttribute(attIdx));
                            state = 13;
                            continue outer;
                        } else {
                            return ;
                        }
                    case  11 :
                        setPushId(value);
                        state = 12;
                        return ;
                    // Falls through to 14; text between progress-note and response-result children
                    // is dropped.
                    case  13 :
                        state = 14;
                    case  14 :
                        return ;
                    case  16 :
                        revertToParentFromText(value);
                        return ;
                    // Any other state, including 0, 3, 6, 9, 12 and 15, discards the text.
                    default:
                        return ;
                }
            }
        } catch (java.lang.RuntimeException e) {
            // Runtime failures while storing or dispatching text are reported through the
            // inherited handler instead of escaping this method.
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Each of the four setters turns every tab, line feed and carriage return into a space,
     * following the XML Schema replace rule, before storing the value; any exception goes to
     * handleParseConversionException.
     */
    private void setPushId(String value) throws SAXException {
        try {
            // push-id is taken from the attribute in state 10, or from text in state 11 when
            // attributes arrive as separate events.
            pushResponse.pushId = WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setSenderAddress(String value) throws SAXException {
        try {
            // Set from state 7, or from text in state 8.
            pushResponse.senderAddress = WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setReplyTime(String value) throws SAXException {
        try {
            // Set from state 1, or from text in state 2; whitespace inside the time string is
            // replaced but not trimmed.
            pushResponse.replyTime = WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setSenderName(String value) throws SAXException {
        try {
            // Set from state 4, or from text in state 5.
            pushResponse.senderName = WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
