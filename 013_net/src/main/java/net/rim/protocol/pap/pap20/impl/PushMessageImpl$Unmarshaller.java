/*
 * Fills a PushMessageImpl from the parse events of one push-message element by driving a single
 * integer state field through a fixed sequence. enterElement, leaveElement, enterAttribute,
 * leaveAttribute and handleText all read and advance that shared state. Each of them loops until
 * some case returns, so one event can pass several optional attribute checks in a single call.
 * After the start tag pushes its attributes onto the context, the attributes are taken in a fixed
 * order, with push-id the only one that cannot be skipped. Then one or more address children and
 * an optional quality-of-service child go to spawned handlers, and the end tag pops the
 * attributes.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * States come in groups of three per attribute: N checks whether the attribute is among the pushed
 * attributes, N+1 waits for its text, N+2 waits for its leaveAttribute, and N+3 handles the next
 * attribute. State 0 waits for the start tag, 25 waits for the first address, 26 follows each
 * address, 27 waits for the end tag and 28 means the element is finished.
 */
public class PushMessageImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Binds the handler to the object that its setters and child handlers fill; no state is set
     * here, so the starting state is whatever the base class gives.
     */
    public PushMessageImpl$Unmarshaller(PushMessageImpl pushMessageimpl1, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "-----------------------------");
        pushMessage = pushMessageimpl1;
    }

    /**
     * Delegates first and then overwrites the state, so a caller can start the machine partway,
     * for example at 26, where only further address or quality-of-service children are accepted.
     */
    protected PushMessageImpl$Unmarshaller(PushMessageImpl pushMessageimpl, UnmarshallingContext unmarshallingcontext, int state)
    {
        this(pushMessageimpl, unmarshallingcontext);
        this.state = state;
    }

    /**
     * Returns the PushMessageImpl being filled, which is the same object every setter writes to.
     */
    public Object owner()
    {
        return pushMessage;
    }

    /**
     * Handles a child start tag. Names are compared with ==, so element and namespace names must
     * arrive interned, or a matching name would not be recognised.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        UnmarshallingContext _ctx;
        int i;
        do
        {
            switch (state)
            {
            case 0:
                // Only the unqualified push-message element starts the machine; any other start
                // tag in state 0 goes to the base class.
                if (("push-message" == ___local) && ("" == ___uri))
                {
                    // Pushes the start tag's attributes so that the later check states can look
                    // them up by name; the pop in state 27 of leaveElement balances this push.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;

            // Attribute checks begin here. A present attribute is eaten and stored, and either way
            // the state advances by three. So, when neither replace-method nor
            // progress-notes-requested is present, the first address start tag walks 1, 4, 7, 10,
            // 13, 16, 19, 22 and 25 within one call.
            case 1:
                _ctx = context;
                i = _ctx.getAttribute("", "source-reference");
                if (i >= 0)
                {
                    setSourceReference(_ctx.eatAttribute(i));
                    state = 4;
                } else
                {
                    state = 4;
                }
                // break leaves only the switch, not the do-while, so the same start tag is
                // examined again under the new state.
                break;

            case 4:
                _ctx = context;
                i = _ctx.getAttribute("", "ppg-notify-requested-to");
                if (i >= 0)
                {
                    setPpgNotifyRequestedTo(_ctx.eatAttribute(i));
                    state = 7;
                } else
                {
                    state = 7;
                }
                break;

            case 7:
                _ctx = context;
                i = _ctx.getAttribute("", "deliver-after-timestamp");
                if (i >= 0)
                {
                    setDeliverAfterTimestamp(_ctx.eatAttribute(i));
                    state = 10;
                } else
                {
                    state = 10;
                }
                break;

            case 10:
                _ctx = context;
                i = _ctx.getAttribute("", "replace-push-id");
                if (i >= 0)
                {
                    setReplacePushId(_ctx.eatAttribute(i));
                    state = 13;
                } else
                {
                    state = 13;
                }
                break;

            case 13:
                _ctx = context;
                i = _ctx.getAttribute("", "replace-method");
                if (i >= 0)
                {
                    // replace-method is not stored through a setter here. After it is consumed,
                    // the same start tag is passed to the context's current handler and this call
                    // returns, so processing continues under whatever state that leaves instead of
                    // moving on to 16.
                    _ctx.consumeAttribute(i);
                    _ctx.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                } else
                {
                    state = 16;
                }
                break;

            // Without push-id the start tag reaches the base class and the state stays at 16, so
            // no address child can be taken.
            case 16:
                _ctx = context;
                i = _ctx.getAttribute("", "push-id");
                if (i >= 0)
                {
                    setPushId(_ctx.eatAttribute(i));
                    state = 19;
                    break;
                }
                // push-id is required
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;

            case 19:
                _ctx = context;
                i = _ctx.getAttribute("", "deliver-before-timestamp");
                if (i >= 0)
                {
                    setDeliverBeforeTimestamp(_ctx.eatAttribute(i));
                    state = 22;
                } else
                {
                    state = 22;
                }
                break;

            case 22:
                _ctx = context;
                i = _ctx.getAttribute("", "progress-notes-requested");
                if (i >= 0)
                {
                    // Like replace-method, progress-notes-requested is consumed and the event is
                    // passed on; its text is checked against two datatypes in handleText state 23.
                    _ctx.consumeAttribute(i);
                    _ctx.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                } else
                {
                    state = 25;
                }
                break;

            case 25:
                // at least one address is expected here
                if (("address" == ___local) && ("" == ___uri))
                {
                    // Each address is parsed by a spawned AddressImpl handler and appended to the
                    // addresses list; passing 26 means further addresses or a quality-of-service
                    // can follow.
                    pushMessage.getAddresses().add((AddressImpl)spawnChildElement(net.rim.protocol.pap.pap20.impl.AddressImpl.class, 26, ___uri, ___local, ___qname, __atts));
                    return;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;

            // After at least one address, either more addresses or a quality-of-service may
            // follow. Quality-of-service passes 27, and enterElement has no case for 27, so it
            // must come after the last address.
            case 26:
                if (("address" == ___local) && ("" == ___uri))
                {
                    pushMessage.getAddresses().add((AddressImpl)spawnChildElement(net.rim.protocol.pap.pap20.impl.AddressImpl.class, 26, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if (("quality-of-service" == ___local) && ("" == ___uri))
                {
                    pushMessage.qualityOfService = (QualityOfServiceImpl)spawnChildElement(net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl.class, 27, ___uri, ___local, ___qname, __atts);
                    return;
                }
                // Any other element ends the child list. State 27 has no case in this method, so
                // the retried event reaches the default branch and the base class.
                state = 27;
                break;

            case 28:
                // Once the push-message element has closed, later start tags go to
                // enterChildElement instead of being matched here.
                enterChildElement(___uri, ___local, ___qname, __atts);
                return;

            default:
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        } while (true);
    }

    /**
     * Normalizes with WhiteSpaceProcessor.replace, which turns each tab, carriage return and line
     * feed into a space without trimming, so "  ab\t" is stored as "  ab ". Any exception goes to
     * handleSetterFailure, and an IllegalArgumentException from it propagates unchanged.
     */
    private void setReplacePushId(String value)
        throws SAXException
    {
        try
        {
            value = WhiteSpaceProcessor.replace(value);
            pushMessage.replacePushId = value;
        }
        catch (Exception e)
        {
            try
            {
                handleSetterFailure(e);
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }
        }
    }

    /**
     * Uses the same replace-and-store pattern. It is called from state 1 with a value taken from
     * the pushed attributes and from state 2 with the attribute's text, so both paths store the
     * same normalized string.
     */
    private void setSourceReference(String value)
        throws SAXException
    {
        try
        {
            value = WhiteSpaceProcessor.replace(value);
            pushMessage.sourceReference = value;
        }
        catch (Exception e)
        {
            try
            {
                handleSetterFailure(e);
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }
        }
    }

    /**
     * Writes ppgNotifyRequestedTo; it is reached from state 4 when the value comes from the pushed
     * attributes and from state 5 when it arrives as attribute text.
     */
    private void setPpgNotifyRequestedTo(String value)
        throws SAXException
    {
        try
        {
            value = WhiteSpaceProcessor.replace(value);
            pushMessage.ppgNotifyRequestedTo = value;
        }
        catch (Exception e)
        {
            try
            {
                handleSetterFailure(e);
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }
        }
    }

    /**
     * Stores the timestamp as a string after whitespace replacement only; no date parsing or range
     * check happens in this method.
     */
    private void setDeliverAfterTimestamp(String value)
        throws SAXException
    {
        try
        {
            value = WhiteSpaceProcessor.replace(value);
            pushMessage.deliverAfterTimestamp = value;
        }
        catch (Exception e)
        {
            try
            {
                handleSetterFailure(e);
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }
        }
    }

    /**
     * Fills the push-id field. Because replace keeps leading and trailing spaces, " id1 " is
     * stored with both spaces.
     */
    private void setPushId(String value)
        throws SAXException
    {
        try
        {
            value = WhiteSpaceProcessor.replace(value);
            pushMessage.pushId = value;
        }
        catch (Exception e)
        {
            try
            {
                handleSetterFailure(e);
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }
        }
    }

    /**
     * Writes deliverBeforeTimestamp. Unlike deliver-after-timestamp, this attribute is read after
     * push-id, in states 19 to 21, following the fixed attribute order.
     */
    private void setDeliverBeforeTimestamp(String value)
        throws SAXException
    {
        try
        {
            value = WhiteSpaceProcessor.replace(value);
            pushMessage.deliverBeforeTimestamp = value;
        }
        catch (Exception e)
        {
            try
            {
                handleSetterFailure(e);
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }
        }
    }

    /**
     * Handles end tags using the same attribute chain as enterElement, so an end tag that arrives
     * in state 1 still runs every attribute check. State 25 has no case here, so a push-message
     * with no address reaches the base class.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        UnmarshallingContext _ctx;
        int i;
        do
        {
            switch (state)
            {
            case 1:
                _ctx = context;
                i = _ctx.getAttribute("", "source-reference");
                if (i >= 0)
                {
                    setSourceReference(_ctx.eatAttribute(i));
                    state = 4;
                } else
                {
                    state = 4;
                }
                break;

            case 4:
                _ctx = context;
                i = _ctx.getAttribute("", "ppg-notify-requested-to");
                if (i >= 0)
                {
                    setPpgNotifyRequestedTo(_ctx.eatAttribute(i));
                    state = 7;
                } else
                {
                    state = 7;
                }
                break;

            case 7:
                _ctx = context;
                i = _ctx.getAttribute("", "deliver-after-timestamp");
                if (i >= 0)
                {
                    setDeliverAfterTimestamp(_ctx.eatAttribute(i));
                    state = 10;
                } else
                {
                    state = 10;
                }
                break;

            case 10:
                _ctx = context;
                i = _ctx.getAttribute("", "replace-push-id");
                if (i >= 0)
                {
                    setReplacePushId(_ctx.eatAttribute(i));
                    state = 13;
                } else
                {
                    state = 13;
                }
                break;

            case 13:
                _ctx = context;
                i = _ctx.getAttribute("", "replace-method");
                if (i >= 0)
                {
                    _ctx.consumeAttribute(i);
                    // Passes the end tag to the current handler after replace-method is consumed
                    // and returns, mirroring enterElement.
                    _ctx.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                } else
                {
                    state = 16;
                }
                break;

            case 16:
                _ctx = context;
                i = _ctx.getAttribute("", "push-id");
                if (i >= 0)
                {
                    setPushId(_ctx.eatAttribute(i));
                    state = 19;
                    break;
                }
                // Without push-id the end tag goes to the base class and the state stays at 16.
                super.leaveElement(___uri, ___local, ___qname);
                return;

            case 19:
                _ctx = context;
                i = _ctx.getAttribute("", "deliver-before-timestamp");
                if (i >= 0)
                {
                    setDeliverBeforeTimestamp(_ctx.eatAttribute(i));
                    state = 22;
                } else
                {
                    state = 22;
                }
                break;

            case 22:
                _ctx = context;
                i = _ctx.getAttribute("", "progress-notes-requested");
                if (i >= 0)
                {
                    _ctx.consumeAttribute(i);
                    _ctx.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                } else
                {
                    state = 25;
                }
                break;

            case 26:
                // After the last address the state moves to 27, and the loop checks the same end
                // tag there.
                state = 27;
                break;

            case 27:
                // Only the matching push-message end tag pops the attributes pushed in state 0 and
                // marks the element finished; any other end tag goes to the base class.
                if (("push-message" == ___local) && ("" == ___uri))
                {
                    context.popAttributes();
                    state = 28;
                    return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;

            case 28:
                // Once finished, further end tags are forwarded through leaveChildElement.
                leaveChildElement(___uri, ___local, ___qname);
                return;

            default:
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        } while (true);
    }

    /**
     * Matches an attribute event against the name expected for the current state. A match moves to
     * the waiting-for-text state N+1 and returns, while a mismatch skips to N+3 and retries. So a
     * push-id attribute arriving in state 1 passes 4, 7, 10 and 13 before entering 17.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        do
        {
            switch (state)
            {
            case 1:
                if (("source-reference" == ___local) && ("" == ___uri))
                {
                    state = 2;
                    return;
                }
                state = 4;
                break;

            case 4:
                if (("ppg-notify-requested-to" == ___local) && ("" == ___uri))
                {
                    state = 5;
                    return;
                }
                state = 7;
                break;

            case 7:
                if (("deliver-after-timestamp" == ___local) && ("" == ___uri))
                {
                    state = 8;
                    return;
                }
                state = 10;
                break;

            case 10:
                if (("replace-push-id" == ___local) && ("" == ___uri))
                {
                    state = 11;
                    return;
                }
                state = 13;
                break;

            case 13:
                if (("replace-method" == ___local) && ("" == ___uri))
                {
                    state = 14;
                    return;
                }
                state = 16;
                break;

            case 16:
                if (("push-id" == ___local) && ("" == ___uri))
                {
                    state = 17;
                    return;
                }
                // push-id cannot be skipped here either; any other attribute in state 16 goes to
                // the base class.
                super.enterAttribute(___uri, ___local, ___qname);
                return;

            case 19:
                if (("deliver-before-timestamp" == ___local) && ("" == ___uri))
                {
                    state = 20;
                    return;
                }
                state = 22;
                break;

            case 22:
                if (("progress-notes-requested" == ___local) && ("" == ___uri))
                {
                    state = 23;
                    return;
                }
                state = 25;
                break;

            case 26:
                // As in the element handlers, 26 moves to 27, which has no case here and so
                // reaches the default.
                state = 27;
                break;

            case 28:
                enterChildAttribute(___uri, ___local, ___qname);
                return;

            default:
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        } while (true);
    }

    /**
     * Pairs with enterAttribute: each state N+2 set by handleText accepts only the leave event for
     * its own attribute and then moves to check state N+3. The check states repeat the context
     * lookup that the element handlers use.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        UnmarshallingContext _ctx;
        int i;
        do
        {
            switch (state)
            {
            case 1:
                _ctx = context;
                i = _ctx.getAttribute("", "source-reference");
                if (i >= 0)
                {
                    setSourceReference(_ctx.eatAttribute(i));
                    state = 4;
                } else
                {
                    state = 4;
                }
                break;

            case 3:
                // State 3 is reached only after handleText has stored source-reference text in
                // state 2; a leave event for another name goes to the base class.
                if (("source-reference" == ___local) && ("" == ___uri))
                {
                    state = 4;
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;

            case 4:
                _ctx = context;
                i = _ctx.getAttribute("", "ppg-notify-requested-to");
                if (i >= 0)
                {
                    setPpgNotifyRequestedTo(_ctx.eatAttribute(i));
                    state = 7;
                } else
                {
                    state = 7;
                }
                break;

            case 6:
                if (("ppg-notify-requested-to" == ___local) && ("" == ___uri))
                {
                    state = 7;
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;

            case 7:
                _ctx = context;
                i = _ctx.getAttribute("", "deliver-after-timestamp");
                if (i >= 0)
                {
                    setDeliverAfterTimestamp(_ctx.eatAttribute(i));
                    state = 10;
                } else
                {
                    state = 10;
                }
                break;

            case 9:
                if (("deliver-after-timestamp" == ___local) && ("" == ___uri))
                {
                    state = 10;
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;

            case 10:
                _ctx = context;
                i = _ctx.getAttribute("", "replace-push-id");
                if (i >= 0)
                {
                    setReplacePushId(_ctx.eatAttribute(i));
                    state = 13;
                } else
                {
                    state = 13;
                }
                break;

            case 12:
                if (("replace-push-id" == ___local) && ("" == ___uri))
                {
                    state = 13;
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;

            case 13:
                _ctx = context;
                i = _ctx.getAttribute("", "replace-method");
                if (i >= 0)
                {
                    _ctx.consumeAttribute(i);
                    // Passes the leave event to the current handler after replace-method is
                    // consumed, as the element handlers do.
                    _ctx.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                } else
                {
                    state = 16;
                }
                break;

            case 15:
                // State 15 follows replace-method text accepted in handleText state 14. If the
                // text matched neither datatype, the state stays at 14, which has no case here, so
                // the leave event goes to the base class.
                if (("replace-method" == ___local) && ("" == ___uri))
                {
                    state = 16;
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;

            case 16:
                _ctx = context;
                i = _ctx.getAttribute("", "push-id");
                if (i >= 0)
                {
                    setPushId(_ctx.eatAttribute(i));
                    state = 19;
                    break;
                }
                // A missing push-id leaves the state at 16 and passes this leave event to the base
                // class.
                super.leaveAttribute(___uri, ___local, ___qname);
                return;

            case 18:
                if (("push-id" == ___local) && ("" == ___uri))
                {
                    state = 19;
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;

            case 19:
                _ctx = context;
                i = _ctx.getAttribute("", "deliver-before-timestamp");
                if (i >= 0)
                {
                    setDeliverBeforeTimestamp(_ctx.eatAttribute(i));
                    state = 22;
                } else
                {
                    state = 22;
                }
                break;

            case 21:
                if (("deliver-before-timestamp" == ___local) && ("" == ___uri))
                {
                    state = 22;
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;

            case 22:
                _ctx = context;
                i = _ctx.getAttribute("", "progress-notes-requested");
                if (i >= 0)
                {
                    _ctx.consumeAttribute(i);
                    _ctx.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                } else
                {
                    state = 25;
                }
                break;

            case 24:
                // Likewise, 24 is reached only when handleText state 23 accepted the
                // progress-notes-requested text.
                if (("progress-notes-requested" == ___local) && ("" == ___uri))
                {
                    state = 25;
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;

            case 26:
                state = 27;
                break;

            case 28:
                leaveChildAttribute(___uri, ___local, ___qname);
                return;

            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        } while (true);
    }

    /**
     * Text in a check state runs the same lookup chain and retries. Text in a waiting state N+1 is
     * stored through the matching setter, and the state moves to N+2.
     */
    public void handleText(String value)
        throws SAXException
    {
        UnmarshallingContext _ctx;
        int i;
        try
        {
            do
            {
                switch (state)
                {
                case 1:
                    _ctx = context;
                    i = _ctx.getAttribute("", "source-reference");
                    if (i >= 0)
                    {
                        setSourceReference(_ctx.eatAttribute(i));
                        state = 4;
                    } else
                    {
                        state = 4;
                    }
                    // continue re-enters the loop so the text is tried against the next state;
                    // cases that break fall through to the return after the switch.
                    continue;

                case 2:
                    setSourceReference(value);
                    state = 3;
                    return;

                case 4:
                    _ctx = context;
                    i = _ctx.getAttribute("", "ppg-notify-requested-to");
                    if (i >= 0)
                    {
                        setPpgNotifyRequestedTo(_ctx.eatAttribute(i));
                        state = 7;
                    } else
                    {
                        state = 7;
                    }
                    continue;

                case 5:
                    setPpgNotifyRequestedTo(value);
                    state = 6;
                    return;

                case 7:
                    _ctx = context;
                    i = _ctx.getAttribute("", "deliver-after-timestamp");
                    if (i >= 0)
                    {
                        setDeliverAfterTimestamp(_ctx.eatAttribute(i));
                        state = 10;
                    } else
                    {
                        state = 10;
                    }
                    continue;

                case 8:
                    setDeliverAfterTimestamp(value);
                    state = 9;
                    return;

                case 10:
                    _ctx = context;
                    i = _ctx.getAttribute("", "replace-push-id");
                    if (i >= 0)
                    {
                        setReplacePushId(_ctx.eatAttribute(i));
                        state = 13;
                    } else
                    {
                        state = 13;
                    }
                    continue;

                case 11:
                    setReplacePushId(value);
                    state = 12;
                    return;

                case 13:
                    _ctx = context;
                    i = _ctx.getAttribute("", "replace-method");
                    if (i >= 0)
                    {
                        _ctx.consumeAttribute(i);
                        // Passes the text to the current handler after replace-method is consumed,
                        // and the call returns.
                        _ctx.getCurrentHandler().text(value);
                        return;
                    }
                    state = 16;
                    continue;

                case 14:
                    // The text is tried against two datatypes in order, and the first that accepts
                    // it decides which setter runs, though both setters write collapsedValue. Text
                    // that neither accepts leaves the state at 14, and the call returns without
                    // storing it.
                    if (PushMessageImpl.collapsedValueDatatype().isValid(value, null))
                    {
                        setCollapsedValue(value);
                        state = 15;
                        return;
                    }
                    if (PushMessageImpl.collapsedValueAltDatatype().isValid(value, null))
                    {
                        setCollapsedValueAlt(value);
                        state = 15;
                        return;
                    }
                    break;

                // Unlike the other check states, a missing push-id does not advance. The break
                // leads to the return with the state still at 16.
                case 16:
                    _ctx = context;
                    i = _ctx.getAttribute("", "push-id");
                    if (i >= 0)
                    {
                        setPushId(_ctx.eatAttribute(i));
                        state = 19;
                        continue;
                    }
                    break;

                case 17:
                    setPushId(value);
                    state = 18;
                    return;

                case 19:
                    _ctx = context;
                    i = _ctx.getAttribute("", "deliver-before-timestamp");
                    if (i >= 0)
                    {
                        setDeliverBeforeTimestamp(_ctx.eatAttribute(i));
                        state = 22;
                    } else
                    {
                        state = 22;
                    }
                    continue;

                case 20:
                    setDeliverBeforeTimestamp(value);
                    state = 21;
                    return;

                case 22:
                    _ctx = context;
                    i = _ctx.getAttribute("", "progress-notes-requested");
                    if (i >= 0)
                    {
                        _ctx.consumeAttribute(i);
                        _ctx.getCurrentHandler().text(value);
                        return;
                    }
                    state = 25;
                    continue;

                case 23:
                    // Uses the same two-datatype choice as state 14 but writes collapsedText; both
                    // checks pass null as the second argument to isValid.
                    if (PushMessageImpl.collapsedTextDatatype().isValid(value, null))
                    {
                        setCollapsedText(value);
                        state = 24;
                        return;
                    }
                    if (PushMessageImpl.collapsedTextAltDatatype().isValid(value, null))
                    {
                        setCollapsedTextAlt(value);
                        state = 24;
                        return;
                    }
                    break;

                case 26:
                    // Text in state 26 moves the state to 27. State 27 has no case here, so the
                    // default break ends the call without using the text.
                    state = 27;
                    continue;

                case 28:
                    // After the element has closed, text goes to handleTrailingText.
                    handleTrailingText(value);
                    return;

                default:
                    break;
                }
                return;
            } while (true);
        }
        catch (RuntimeException e)
        {
            // A RuntimeException thrown by any setter, datatype check or delegated handler call
            // inside the loop is passed here together with the text that caused it.
            handleTextFailure(value, e);
        }
    }

    /**
     * Uses WhiteSpaceProcessor.collapse, which also trims and reduces each run of whitespace to
     * one space, so " a \t b " becomes "a b".
     */
    private void setCollapsedText(String value)
        throws SAXException
    {
        try
        {
            value = WhiteSpaceProcessor.collapse(value);
            pushMessage.collapsedText = value;
        }
        catch (Exception e)
        {
            try
            {
                handleSetterFailure(e);
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }
        }
    }

    /**
     * Writes the same collapsedText field as setCollapsedText, so the stored value does not record
     * which datatype matched.
     */
    private void setCollapsedTextAlt(String value)
        throws SAXException
    {
        try
        {
            value = WhiteSpaceProcessor.collapse(value);
            pushMessage.collapsedText = value;
        }
        catch (Exception e)
        {
            try
            {
                handleSetterFailure(e);
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }
        }
    }

    /**
     * Stores replace-method text after collapse; it runs when collapsedValueDatatype accepts the
     * text.
     */
    private void setCollapsedValue(String value)
        throws SAXException
    {
        try
        {
            value = WhiteSpaceProcessor.collapse(value);
            pushMessage.collapsedValue = value;
        }
        catch (Exception e)
        {
            try
            {
                handleSetterFailure(e);
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }
        }
    }

    /**
     * This is the alternative setter for state 14 and writes the same collapsedValue field after
     * the same collapse.
     */
    private void setCollapsedValueAlt(String value)
        throws SAXException
    {
        try
        {
            value = WhiteSpaceProcessor.collapse(value);
            pushMessage.collapsedValue = value;
        }
        catch (Exception e)
        {
            try
            {
                handleSetterFailure(e);
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }
        }
    }

    /**
     * The single target for every setter and child list; it is final, so one handler instance only
     * ever fills one PushMessageImpl.
     */
    private final PushMessageImpl pushMessage;
}
