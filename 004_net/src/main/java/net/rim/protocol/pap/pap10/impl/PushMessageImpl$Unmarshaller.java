package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one PushMessageImpl from SAX-style events as a state machine. Attributes of push-message
 * come first in a fixed order, then one or more address children, then an optional
 * quality-of-service, then the closing tag.
 */
public class PushMessageImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * Starts in state 0, where only a push-message start tag is accepted.
     */
    public PushMessageImpl$Unmarshaller(PushMessageImpl p, UnmarshallingContext context) {
        super(context, "-----------------------");
        this.pushMessage = p;
    }

    /**
     * Lets a handler resume at a given state instead of 0.
     */
    protected PushMessageImpl$Unmarshaller(PushMessageImpl p, UnmarshallingContext context, int state) {
        this(p, context);
        this.state = state;
    }

    /**
     * The push message this handler writes into.
     */
    public Object owner() {
        return pushMessage;
    }

    /**
     * Each optional attribute case falls through to the next when its attribute is absent.
     * Reordering the cases changes which attributes get looked for before the element content.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        //source-reference#
        //ppg-notify-requested-to#
        //deliver-after-timestamp#
        //push-id#
        //deliver-before-timestamp#
        //progress-notes-requested#
        //address#
        //quality-of-service#
        int ___cookie;
        // A continue re-runs the switch on the same event in the new state. One start tag can
        // therefore consume several pending attributes before it is matched as a child element.
        while (true) {
            switch (state) {
                case  0:
                    // Names are compared with ==, so a match relies on the context handing over
                    // interned strings. An equal but non-interned string would not match.
                    ___cookie = (___local == "push-message")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        // The attributes stay on the context so that states 1 to 16 can pull them
                        // out by name. This is paired with popAttributes when push-message closes.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case  1:
                    ___cookie = context.getAttribute("", "source-reference");
                    if (___cookie>= 0) {
                        setSourceReference(context.eatAttribute(___cookie));
                        state = 4;
                        continue;
                    }
                    state = 4;
                case  4:
                    ___cookie = context.getAttribute("", "ppg-notify-requested-to");
                    if (___cookie>= 0) {
                        setNotifyRequestedTo(context.eatAttribute(___cookie));
                        state = 7;
                        continue;
                    }
                    state = 7;
                case  7:
                    ___cookie = context.getAttribute("", "deliver-after-timestamp");
                    if (___cookie>= 0) {
                        setDeliverAfterTimestamp(context.eatAttribute(___cookie));
                        state = 10;
                        continue;
                    }
                    state = 10;
                case  10:
                    ___cookie = context.getAttribute("", "push-id");
                    if (___cookie>= 0) {
                        setPushId(context.eatAttribute(___cookie));
                        state = 13;
                        continue;
                    }
                    // push-id has no fall-through. Without it, the event goes to the base class
                    // instead of on to state 13.
                    break;
                case  13:
                    ___cookie = context.getAttribute("", "deliver-before-timestamp");
                    if (___cookie>= 0) {
                        setDeliverBeforeTimestamp(context.eatAttribute(___cookie));
                        state = 16;
                        continue;
                    }
                    state = 16;
                case  16:
                    ___cookie = context.getAttribute("", "progress-notes-requested");
                    if (___cookie>= 0) {
                        context.consumeAttribute(___cookie);
                        // Unlike the others, this attribute is consumed rather than eaten. The
                        // same event is then re-sent to whatever handler is current, so processing
                        // resumes in the state that consumption leaves behind.
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    state = 19;
                case  19:
                    // At least one address is needed. In state 19 any other element goes to the
                    // base class.
                    ___cookie = (___local == "address")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        // The child handler returns control here in state 20, which accepts
                        // further address elements.
                        pushMessage.addresses.add(((AddressImpl) startChildElement(AddressImpl.class, 20, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    break;
                case  20:
                    ___cookie = (___local == "address")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        pushMessage.addresses.add(((AddressImpl) startChildElement(AddressImpl.class, 20, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    ___cookie = (___local == "quality-of-service")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        // quality-of-service is taken at most once and only after the addresses,
                        // because its child handler returns in state 21.
                        pushMessage.qualityOfService = ((QualityOfServiceImpl) startChildElement(QualityOfServiceImpl.class, 21, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    // Anything else ends the children. State 21 has no case in this method, so the
                    // next pass sends the event to the base class.
                    state = 21;
                    continue;
                case  22:
                    // Once push-message has closed, events belong to whatever follows and are
                    // passed on.
                    delegateEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return;
        }
    }

    /**
     * A closing tag can arrive while attributes are still pending, for example on an element with
     * no children. So the same attribute consumption runs before the tag is matched.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        //source-reference#
        //ppg-notify-requested-to#
        //deliver-after-timestamp#
        //push-id#
        //deliver-before-timestamp#
        //progress-notes-requested#
        int ___cookie;
        while (true) {
            switch (state) {
                case  0:
                    break;
                case  1:
                    ___cookie = context.getAttribute("", "source-reference");
                    if (___cookie>= 0) {
                        setSourceReference(context.eatAttribute(___cookie));
                        state = 4;
                        continue;
                    }
                    state = 4;
                case  4:
                    ___cookie = context.getAttribute("", "ppg-notify-requested-to");
                    if (___cookie>= 0) {
                        setNotifyRequestedTo(context.eatAttribute(___cookie));
                        state = 7;
                        continue;
                    }
                    state = 7;
                case  7:
                    ___cookie = context.getAttribute("", "deliver-after-timestamp");
                    if (___cookie>= 0) {
                        setDeliverAfterTimestamp(context.eatAttribute(___cookie));
                        state = 10;
                        continue;
                    }
                    state = 10;
                case  10:
                    ___cookie = context.getAttribute("", "push-id");
                    if (___cookie>= 0) {
                        setPushId(context.eatAttribute(___cookie));
                        state = 13;
                        continue;
                    }
                    break;
                case  13:
                    ___cookie = context.getAttribute("", "deliver-before-timestamp");
                    if (___cookie>= 0) {
                        setDeliverBeforeTimestamp(context.eatAttribute(___cookie));
                        state = 16;
                        continue;
                    }
                    state = 16;
                case  16:
                    ___cookie = context.getAttribute("", "progress-notes-requested");
                    if (___cookie>= 0) {
                        context.consumeAttribute(___cookie);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    // State 19 has no case here. Closing push-message before any address therefore
                    // goes to the base class.
                    state = 19;
                    continue;
                case  20:
                    state = 21;
                case  21:
                    // Only the push-message closing tag is accepted after the children. Popping
                    // here balances the push done in state 0.
                    ___cookie = (___local == "push-message")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        context.popAttributes();
                        state = 22;
                        return;
                    }
                    break;
                case  22:
                    delegateLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * Handles attributes delivered as separate events rather than read from the pushed set. A
     * match moves to the odd state that waits for the value (2, 5, 8, 11, 14, 17); a miss skips to
     * the next attribute.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        //source-reference#
        //ppg-notify-requested-to#
        //deliver-after-timestamp#
        //push-id#
        //deliver-before-timestamp#
        //progress-notes-requested#
        int ___cookie;
        while (true) {
            switch (state) {
                case  1:
                    ___cookie = (___local == "source-reference")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 2;
                        return;
                    }
                    state = 4;
                    continue;
                case  4:
                    ___cookie = (___local == "ppg-notify-requested-to")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 5;
                        return;
                    }
                    state = 7;
                    continue;
                case  7:
                    ___cookie = (___local == "deliver-after-timestamp")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 8;
                        return;
                    }
                    // This falls through to state 10 without a continue, which has the same effect
                    // as re-entering the switch.
                    state = 10;
                case  10:
                    ___cookie = (___local == "push-id")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 11;
                        return;
                    }
                    break;
                case  13:
                    ___cookie = (___local == "deliver-before-timestamp")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 14;
                        return;
                    }
                    state = 16;
                    continue;
                case  16:
                    ___cookie = (___local == "progress-notes-requested")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 17;
                        return;
                    }
                    state = 19;
                    continue;
                case  20:
                    state = 21;
                    continue;
                case  22:
                    delegateEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * States 3, 6, 9, 12, 15 and 18 close an attribute whose value has been stored and advance to
     * the next attribute's state. The even states first drain any matching attribute still pending
     * in the pushed set.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        //source-reference#
        //ppg-notify-requested-to#
        //deliver-after-timestamp#
        //push-id#
        //deliver-before-timestamp#
        //progress-notes-requested#
        int ___cookie;
        while (true) {
            switch (state) {
                case  1:
                    ___cookie = context.getAttribute("", "source-reference");
                    if (___cookie>= 0) {
                        setSourceReference(context.eatAttribute(___cookie));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case  3:
                    ___cookie = (___local == "source-reference")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 4;
                        return;
                    }
                    break;
                case  4:
                    ___cookie = context.getAttribute("", "ppg-notify-requested-to");
                    if (___cookie>= 0) {
                        setNotifyRequestedTo(context.eatAttribute(___cookie));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                case  6:
                    ___cookie = (___local == "ppg-notify-requested-to")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 7;
                        return;
                    }
                    break;
                case  7:
                    ___cookie = context.getAttribute("", "deliver-after-timestamp");
                    if (___cookie>= 0) {
                        setDeliverAfterTimestamp(context.eatAttribute(___cookie));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                case  9:
                    ___cookie = (___local == "deliver-after-timestamp")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 10;
                        return;
                    }
                    break;
                case  10:
                    ___cookie = context.getAttribute("", "push-id");
                    if (___cookie>= 0) {
                        setPushId(context.eatAttribute(___cookie));
                        state = 13;
                        continue;
                    }
                    break;
                case  12:
                    ___cookie = (___local == "push-id")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 13;
                        return;
                    }
                    break;
                case  13:
                    ___cookie = context.getAttribute("", "deliver-before-timestamp");
                    if (___cookie>= 0) {
                        setDeliverBeforeTimestamp(context.eatAttribute(___cookie));
                        state = 16;
                        continue;
                    }
                    state = 16;
                    continue;
                case  15:
                    ___cookie = (___local == "deliver-before-timestamp")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 16;
                        return;
                    }
                    break;
                case  16:
                    ___cookie = context.getAttribute("", "progress-notes-requested");
                    if (___cookie>= 0) {
                        context.consumeAttribute(___cookie);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    state = 19;
                    continue;
                case  18:
                    ___cookie = (___local == "progress-notes-requested")?((___uri == "")?1:0):0;
                    if (___cookie!= 0) {
                        state = 19;
                        return;
                    }
                    break;
                case  20:
                    state = 21;
                    continue;
                case  22:
                    delegateLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * Any RuntimeException raised while storing text is reported through handleTextError, and the
     * event ends there.
     */
    public void handleText(String value)
        throws SAXException
    {
        while (true) {
            try {
                switch (state) {
                    case  1:
                        final int ___cookie = context.getAttribute("", "source-reference");
                        if (___cookie>= 0) {
                            setSourceReference(context.eatAttribute(___cookie));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // States 2, 5, 8, 11 and 14 store an attribute value delivered as text. They
                    // then wait for the matching leaveAttribute.
                    case  2:
                        setSourceReference(value);
                        state = 3;
                        return;
                    case  4:
                        final int ___cookie0 = context.getAttribute("", "ppg-notify-requested-to");
                        if (___cookie0>= 0) {
                            setNotifyRequestedTo(context.eatAttribute(___cookie0));
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    case  5:
                        setNotifyRequestedTo(value);
                        state = 6;
                        return;
                    case  7:
                        final int ___cookie1 = context.getAttribute("", "deliver-after-timestamp");
                        if (___cookie1>= 0) {
                            setDeliverAfterTimestamp(context.eatAttribute(___cookie1));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    case  8:
                        setDeliverAfterTimestamp(value);
                        state = 9;
                        return;
                    case  10:
                        final int ___cookie2 = context.getAttribute("", "push-id");
                        if (___cookie2>= 0) {
                            setPushId(context.eatAttribute(___cookie2));
                            state = 13;
                            continue;
                        }
                        // Without push-id the text is dropped and the state stays at 10.
                        return;
                    case  11:
                        setPushId(value);
                        state = 12;
                        return;
                    case  13:
                        final int ___cookie3 = context.getAttribute("", "deliver-before-timestamp");
                        if (___cookie3>= 0) {
                            setDeliverBeforeTimestamp(context.eatAttribute(___cookie3));
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    case  14:
                        setDeliverBeforeTimestamp(value);
                        state = 15;
                        return;
                    case  16:
                        final int ___cookie4 = context.getAttribute("", "progress-notes-requested");
                        if (___cookie4>= 0) {
                            context.consumeAttribute(___cookie4);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        state = 19;
                        continue;
                    case  17:
                        // The first type that accepts the value wins. A value neither accepts is
                        // dropped and the state stays at 17, so the matching leaveAttribute in
                        // state 18 is never reached.
                        if (PushMessageImpl.notificationTextType().isValid(value, context)) {
                            setNotificationText(value);
                            state = 18;
                            return;
                        }
                        if (PushMessageImpl.notificationBodyType().isValid(value, context)) {
                            setNotificationBody(value);
                            state = 18;
                            return;
                        }
                        return;
                    case  20:
                        state = 21;
                        continue;
                    case  22:
                        delegateText(value);
                        return;
                }
                // Text in any other state, such as between child elements, is ignored.
                return;
            } catch (RuntimeException e) {
                handleTextError(value, e);
                return;
            }
        }
    }

    /**
     * replace turns each tab, CR and LF into a space without trimming, so "a\tb\n" becomes "a b ".
     * A conversion failure is reported rather than thrown from here.
     */
    private void setDeliverAfterTimestamp(String value)
        throws SAXException
    {
        try {
            pushMessage.deliverAfterTimestamp = ((String) WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleConversionError(e);
        }
    }

    private void setSourceReference(String value)
        throws SAXException
    {
        try {
            pushMessage.sourceReference = ((String) WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleConversionError(e);
        }
    }

    private void setPushId(String value)
        throws SAXException
    {
        try {
            pushMessage.pushId = ((String) WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleConversionError(e);
        }
    }

    private void setDeliverBeforeTimestamp(String value)
        throws SAXException
    {
        try {
            pushMessage.deliverBeforeTimestamp = ((String) WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleConversionError(e);
        }
    }

    private void setNotifyRequestedTo(String value)
        throws SAXException
    {
        try {
            pushMessage.notifyRequestedTo = ((String) WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleConversionError(e);
        }
    }

    /**
     * collapse also trims and merges runs of spaces, so "  a \t b " becomes "a b".
     */
    private void setNotificationText(String value)
        throws SAXException
    {
        try {
            pushMessage.notificationText = ((String) WhiteSpaceProcessor.collapse(value));
        } catch (Exception e) {
            handleConversionError(e);
        }
    }

    private void setNotificationBody(String value)
        throws SAXException
    {
        try {
            pushMessage.notificationText = ((String) WhiteSpaceProcessor.collapse(value));
        } catch (Exception e) {
            handleConversionError(e);
        }
    }

    /**
     * Set once by the constructor; every setter writes into it.
     */
    private final PushMessageImpl pushMessage;
}
