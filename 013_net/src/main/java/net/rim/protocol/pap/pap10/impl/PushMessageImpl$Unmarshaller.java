/*
 * Fills a PushMessageImpl from SAX-style events by running an int state machine that every
 * callback shares. The code first reads the element's attributes in a fixed order
 * (source-reference, ppg-notify-requested-to, deliver-after-timestamp, push-id,
 * deliver-before-timestamp, progress-notes-requested), then accepts address and quality-of-service
 * children, and finally closes the element. An attribute value arrives in one of two ways: it is
 * pulled from the attribute set the context saved on entry, or it is pushed as enterAttribute,
 * handleText and leaveAttribute events. Both ways end in the same parse helpers. Any callback that
 * arrives while attribute states are still pending first advances through them and then handles
 * its own event.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// Unmarshals a push-message element; "state" walks through its attributes
// (source-reference, ppg-notify-requested-to, deliver-after-timestamp, push-id,
// deliver-before-timestamp, progress-notes-requested) and then its child elements.
public class PushMessageImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The two-argument form leaves state as the superclass sets it. Case 0 of enterElement expects
     * the push-message start tag.
     */
    public PushMessageImpl$Unmarshaller(PushMessageImpl pushmessageimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "-----------------------");
        pushMessage = pushmessageimpl;
    }

    /**
     * Starts the machine at state i instead, so an instance can take over partway through the
     * element.
     */
    protected PushMessageImpl$Unmarshaller(PushMessageImpl pushmessageimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(pushmessageimpl, unmarshallingcontext);
        state = i;
    }

    /**
     * Returns the message object that this handler fills.
     */
    public Object owner()
    {
        return pushMessage;
    }

    /**
     * Each pass of the loop either returns, continues with a new state, or breaks to the
     * superclass handler when the event does not fit the current state.
     */
    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 0:
                // The names are compared by reference, so a check matches only when the incoming
                // strings are the same String objects as these literals.
                if("push-message" == s1 && "" == s)
                {
                    // The attributes are saved here so that the later states can probe them by
                    // name. The matching popAttributes call is in leaveElement, case 21.
                    context.pushAttributes(attributes, false);
                    state = 1;
                    return;
                }
                break;

            // This is the pattern for an optional attribute. If it is present, its value is
            // removed from the saved set and parsed. Either way the machine moves to the next
            // attribute probe within the same call.
            case 1:
                int l = context.getAttribute("", "source-reference");
                if(l >= 0)
                {
                    String s2_6 = context.eatAttribute(l);
                    parseSourceReference(s2_6);
                    state = 4;
                    continue;
                }
                state = 4;
                continue;

            case 4:
                int k = context.getAttribute("", "ppg-notify-requested-to");
                if(k >= 0)
                {
                    String s2_4 = context.eatAttribute(k);
                    parsePpgNotifyRequestedTo(s2_4);
                    state = 7;
                    continue;
                }
                state = 7;
                continue;

            case 7:
                int j = context.getAttribute("", "deliver-after-timestamp");
                if(j >= 0)
                {
                    String s2_2 = context.eatAttribute(j);
                    parseDeliverAfterTimestamp(s2_2);
                    state = 10;
                    continue;
                }
                state = 10;
                continue;

            // push-id is the only attribute with no fallback. If it is absent, the loop breaks to
            // the superclass handler instead of moving on to state 13.
            case 10:
                int i2 = context.getAttribute("", "push-id");
                if(i2 >= 0)
                {
                    String s6 = context.eatAttribute(i2);
                    parsePushId(s6);
                    state = 13;
                    continue;
                }
                break;

            case 13:
                int i0 = context.getAttribute("", "deliver-before-timestamp");
                if(i0 >= 0)
                {
                    String s4 = context.eatAttribute(i0);
                    parseDeliverBeforeTimestamp(s4);
                    state = 16;
                    continue;
                }
                state = 16;
                continue;

            // A progress-notes-requested attribute is consumed through the context, and the same
            // start-tag event is then handed to the context's current handler rather than
            // continued here. It is therefore processed against whatever state the consume step
            // leaves behind.
            case 16:
                int i = context.getAttribute("", "progress-notes-requested");
                if(i >= 0)
                {
                    context.consumeAttribute(i);
                    context.getCurrentHandler().enterElement(s, s1, s2, attributes);
                    return;
                }
                state = 19;
                continue;

            // At least one address must come first. Any other element here falls through to the
            // superclass handler. For example, for <push-message push-id="p1"><address/>, this
            // call walks states 1, 4, 7, 10 (push-id eaten), 13, 16 and 19 before it creates the
            // address child.
            case 19:
                if("address" == s1 && "" == s)
                {
                    pushMessage.getAddresses().add((AddressImpl)createChildHandler(AddressImpl.class, 20, s, s1, s2, attributes));
                    return;
                }
                break;

            // After one address, more addresses loop back to state 20, and an optional
            // quality-of-service moves on to 21. Because enterElement has no case 21, any element
            // after quality-of-service goes to the superclass handler.
            case 20:
                if("address" == s1 && "" == s)
                {
                    pushMessage.getAddresses().add((AddressImpl)createChildHandler(AddressImpl.class, 20, s, s1, s2, attributes));
                    return;
                }
                if("quality-of-service" == s1 && "" == s)
                {
                    pushMessage.qualityOfService = (QualityOfServiceImpl)createChildHandler(QualityOfServiceImpl.class, 21, s, s1, s2, attributes);
                    return;
                }
                // Any other element gives up on further children. Moving to 21 then reaches the
                // default branch.
                state = 21;
                continue;

            // State 22 is reached only after the push-message end tag, so later start tags go to
            // the child-element hook.
            case 22:
                enterChildElement(s, s1, s2, attributes);
                return;

            default:
                break;
            }
            super.enterElement(s, s1, s2, attributes);
            return;
        }
    }

    /**
     * Stores the attribute after whitespace replacement, which turns each tab, carriage return or
     * line feed into one space without changing the length ("a\tb" becomes "a b"). Any exception
     * goes to handleConversionError instead of propagating directly.
     */
    private void parseDeliverAfterTimestamp(String s)
        throws SAXException
    {
        try
        {
            pushMessage.deliverAfterTimestamp = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleConversionError(exception);
        }
    }

    /**
     * Same replace-and-store step as parseDeliverAfterTimestamp, but for sourceReference.
     */
    private void parseSourceReference(String s)
        throws SAXException
    {
        try
        {
            pushMessage.sourceReference = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleConversionError(exception);
        }
    }

    /**
     * Same replace-and-store step, for deliverBeforeTimestamp.
     */
    private void parseDeliverBeforeTimestamp(String s)
        throws SAXException
    {
        try
        {
            pushMessage.deliverBeforeTimestamp = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleConversionError(exception);
        }
    }

    /**
     * Same replace-and-store step, for pushId. The attribute walk fails at state 10 when this
     * attribute is never supplied.
     */
    private void parsePushId(String s)
        throws SAXException
    {
        try
        {
            pushMessage.pushId = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleConversionError(exception);
        }
    }

    /**
     * Same replace-and-store step, for ppgNotifyRequestedTo.
     */
    private void parsePpgNotifyRequestedTo(String s)
        throws SAXException
    {
        try
        {
            pushMessage.ppgNotifyRequestedTo = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleConversionError(exception);
        }
    }

    /**
     * An end tag first resolves any pending attribute states, exactly as enterElement does. It
     * then closes the element from state 20 or 21.
     */
    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 1:
                int j1 = context.getAttribute("", "source-reference");
                if(j1 >= 0)
                {
                    String s2_8 = context.eatAttribute(j1);
                    parseSourceReference(s2_8);
                    state = 4;
                    continue;
                }
                state = 4;
                continue;

            case 4:
                int i1 = context.getAttribute("", "ppg-notify-requested-to");
                if(i1 >= 0)
                {
                    String s2_6 = context.eatAttribute(i1);
                    parsePpgNotifyRequestedTo(s2_6);
                    state = 7;
                    continue;
                }
                state = 7;
                continue;

            case 7:
                int l = context.getAttribute("", "deliver-after-timestamp");
                if(l >= 0)
                {
                    String s2_4 = context.eatAttribute(l);
                    parseDeliverAfterTimestamp(s2_4);
                    state = 10;
                    continue;
                }
                state = 10;
                continue;

            case 10:
                int k = context.getAttribute("", "push-id");
                if(k >= 0)
                {
                    String s2_2 = context.eatAttribute(k);
                    parsePushId(s2_2);
                    state = 13;
                    continue;
                }
                break;

            case 13:
                int j = context.getAttribute("", "deliver-before-timestamp");
                if(j >= 0)
                {
                    String s4 = context.eatAttribute(j);
                    parseDeliverBeforeTimestamp(s4);
                    state = 16;
                    continue;
                }
                state = 16;
                continue;

            case 16:
                int i = context.getAttribute("", "progress-notes-requested");
                if(i >= 0)
                {
                    context.consumeAttribute(i);
                    context.getCurrentHandler().leaveElement(s, s1, s2);
                    return;
                }
                state = 19;
                continue;

            // An end tag right after the addresses, with no quality-of-service, still closes
            // through state 21.
            case 20:
                state = 21;
                continue;

            case 21:
                // Only the push-message end tag is accepted here. The attributes pushed in
                // enterElement case 0 are popped before moving to state 22, so the saved set stays
                // balanced.
                if("push-message" != s1 || "" != s)
                    break;
                context.popAttributes();
                state = 22;
                return;

            // After the element has closed, further end tags go to the child-element hook.
            case 22:
                leaveChildElement(s, s1, s2);
                return;

            default:
                break;
            }
            super.leaveElement(s, s1, s2);
            return;
        }
    }

    /**
     * Handles attribute events. A matching name moves to that attribute's value state (2, 5, 8,
     * 11, 14 or 17), where handleText expects the value. A different name skips the optional
     * attribute and tries the next one. A name that is not push-id at state 10 falls to the
     * superclass handler.
     */
    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 1:
                if("source-reference" == s1 && "" == s)
                {
                    state = 2;
                    return;
                }
                state = 4;
                continue;

            case 4:
                if("ppg-notify-requested-to" == s1 && "" == s)
                {
                    state = 5;
                    return;
                }
                state = 7;
                continue;

            case 7:
                if("deliver-after-timestamp" == s1 && "" == s)
                {
                    state = 8;
                    return;
                }
                state = 10;
                continue;

            case 10:
                if("push-id" == s1 && "" == s)
                {
                    state = 11;
                    return;
                }
                break;

            case 13:
                if("deliver-before-timestamp" == s1 && "" == s)
                {
                    state = 14;
                    return;
                }
                state = 16;
                continue;

            case 16:
                if("progress-notes-requested" == s1 && "" == s)
                {
                    state = 17;
                    return;
                }
                state = 19;
                continue;

            // Attributes seen after the address list end the child phase in the same way as in
            // enterElement.
            case 20:
                state = 21;
                continue;

            case 22:
                enterChildAttribute(s, s1, s2);
                return;

            default:
                break;
            }
            super.enterAttribute(s, s1, s2);
            return;
        }
    }

    /**
     * The odd states 3, 6, 9, 12, 15 and 18 follow a value parsed by handleText. A matching
     * attribute end moves to the next probe state (4, 7, 10, 13, 16, 19), and any other name falls
     * to the superclass handler. The even probe states repeat the pull-style walk from
     * enterElement.
     */
    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 1:
                int i1 = context.getAttribute("", "source-reference");
                if(i1 >= 0)
                {
                    String s2_10 = context.eatAttribute(i1);
                    parseSourceReference(s2_10);
                    state = 4;
                    continue;
                }
                state = 4;
                continue;

            // For example, enterAttribute("source-reference") sets 2, handleText("ref") parses it
            // and sets 3, and this end event sets 4.
            case 3:
                if("source-reference" == s1 && "" == s)
                {
                    state = 4;
                    return;
                }
                break;

            case 4:
                int l = context.getAttribute("", "ppg-notify-requested-to");
                if(l >= 0)
                {
                    String s2_8 = context.eatAttribute(l);
                    parsePpgNotifyRequestedTo(s2_8);
                    state = 7;
                    continue;
                }
                state = 7;
                continue;

            case 6:
                if("ppg-notify-requested-to" == s1 && "" == s)
                {
                    state = 7;
                    return;
                }
                break;

            case 7:
                int k = context.getAttribute("", "deliver-after-timestamp");
                if(k >= 0)
                {
                    String s2_6 = context.eatAttribute(k);
                    parseDeliverAfterTimestamp(s2_6);
                    state = 10;
                    continue;
                }
                state = 10;
                continue;

            case 9:
                if("deliver-after-timestamp" == s1 && "" == s)
                {
                    state = 10;
                    return;
                }
                break;

            case 10:
                int j = context.getAttribute("", "push-id");
                if(j >= 0)
                {
                    String s2_4 = context.eatAttribute(j);
                    parsePushId(s2_4);
                    state = 13;
                    continue;
                }
                break;

            case 12:
                if("push-id" == s1 && "" == s)
                {
                    state = 13;
                    return;
                }
                break;

            case 13:
                int i = context.getAttribute("", "deliver-before-timestamp");
                if(i >= 0)
                {
                    String s2_2 = context.eatAttribute(i);
                    parseDeliverBeforeTimestamp(s2_2);
                    state = 16;
                    continue;
                }
                state = 16;
                continue;

            case 15:
                if("deliver-before-timestamp" == s1 && "" == s)
                {
                    state = 16;
                    return;
                }
                break;

            case 16:
                int i0 = context.getAttribute("", "progress-notes-requested");
                if(i0 >= 0)
                {
                    context.consumeAttribute(i0);
                    context.getCurrentHandler().leaveAttribute(s, s1, s2);
                    return;
                }
                state = 19;
                continue;

            case 18:
                if("progress-notes-requested" == s1 && "" == s)
                {
                    state = 19;
                    return;
                }
                break;

            case 20:
                state = 21;
                continue;

            case 22:
                leaveChildAttribute(s, s1, s2);
                return;

            default:
                break;
            }
            super.leaveAttribute(s, s1, s2);
            return;
        }
    }

    /**
     * Text events either parse an attribute value in the value states or first resolve pending
     * attribute probes. Any RuntimeException raised along the way is routed to handleTextError
     * along with the text.
     */
    public void handleText(String s)
        throws SAXException
    {
        try
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                    int i = context.getAttribute("", "source-reference");
                    if(i >= 0)
                    {
                        String s4 = context.eatAttribute(i);
                        parseSourceReference(s4);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;

                // This value state comes from enterAttribute. The text is parsed and the state
                // moves to the matching end state, 3, which leaveAttribute expects.
                case 2:
                    parseSourceReference(s);
                    state = 3;
                    return;

                case 4:
                    int j = context.getAttribute("", "ppg-notify-requested-to");
                    if(j >= 0)
                    {
                        String s2 = context.eatAttribute(j);
                        parsePpgNotifyRequestedTo(s2);
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;

                case 5:
                    parsePpgNotifyRequestedTo(s);
                    state = 6;
                    return;

                case 7:
                    int k = context.getAttribute("", "deliver-after-timestamp");
                    if(k >= 0)
                    {
                        String s6 = context.eatAttribute(k);
                        parseDeliverAfterTimestamp(s6);
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;

                case 8:
                    parseDeliverAfterTimestamp(s);
                    state = 9;
                    return;

                case 10:
                    int l = context.getAttribute("", "push-id");
                    if(l >= 0)
                    {
                        String s8 = context.eatAttribute(l);
                        parsePushId(s8);
                        state = 13;
                        continue;
                    }
                    // Unlike the other callbacks, text arriving while push-id is missing is
                    // dropped silently here rather than passed to the superclass.
                    return;

                case 11:
                    parsePushId(s);
                    state = 12;
                    return;

                case 13:
                    int i1 = context.getAttribute("", "deliver-before-timestamp");
                    if(i1 >= 0)
                    {
                        String s10 = context.eatAttribute(i1);
                        parseDeliverBeforeTimestamp(s10);
                        state = 16;
                        continue;
                    }
                    state = 16;
                    continue;

                case 14:
                    parseDeliverBeforeTimestamp(s);
                    state = 15;
                    return;

                // Same consume-and-redispatch step as in enterElement, but the text is re-sent
                // through the current handler's text method.
                case 16:
                    int j1 = context.getAttribute("", "progress-notes-requested");
                    if(j1 >= 0)
                    {
                        context.consumeAttribute(j1);
                        context.getCurrentHandler().text(s);
                        return;
                    }
                    state = 19;
                    continue;

                // The progress-notes-requested value is checked against two types in order, and
                // the first type that accepts it is parsed. If neither accepts it, the text is
                // ignored and state stays at 17.
                case 17:
                    if(PushMessageImpl.firstCollapsedType().isValid(s, null))
                    {
                        parseFirstCollapsedText(s);
                        state = 18;
                        return;
                    }
                    if(PushMessageImpl.secondCollapsedType().isValid(s, null))
                    {
                        parseSecondCollapsedText(s);
                        state = 18;
                        return;
                    }
                    return;

                case 20:
                    state = 21;
                    continue;

                // After the element has closed, text goes to the trailing-text hook.
                case 22:
                    handleTrailingText(s);
                    return;

                // In every other state, text is ignored rather than passed to the superclass.
                default:
                    return;
                }
            }
        }
        catch(RuntimeException runtimeexception)
        {
            // any runtime failure while processing the text is passed on together with the text
            handleTextError(s, runtimeexception);
        }
    }

    /**
     * Collapses whitespace, which trims the ends and reduces each inner run to one space ("  a \n
     * b  " becomes "a b"), and stores the result in collapsedText. A failure goes to
     * handleConversionError.
     */
    private void parseFirstCollapsedText(String s)
        throws SAXException
    {
        try
        {
            pushMessage.collapsedText = WhiteSpaceProcessor.collapse(s);
        }
        catch(Exception exception)
        {
            handleConversionError(exception);
        }
    }

    /**
     * Does the same as parseFirstCollapsedText and writes to the same field. It is reached when
     * only the second type accepts the text.
     */
    private void parseSecondCollapsedText(String s)
        throws SAXException
    {
        try
        {
            pushMessage.collapsedText = WhiteSpaceProcessor.collapse(s);
        }
        catch(Exception exception)
        {
            handleConversionError(exception);
        }
    }

    /**
     * The message being filled. owner() returns it, and every parse helper and child list writes
     * into it.
     */
    private final PushMessageImpl pushMessage;
}
