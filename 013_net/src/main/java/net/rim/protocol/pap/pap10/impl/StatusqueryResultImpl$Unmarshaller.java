/*
 * Reads a statusquery-result XML element into a StatusqueryResultImpl, one SAX-style event at a
 * time, by driving the int state it inherits from the base handler. The state advances through the
 * required code and message-state attributes, then the optional event-time and desc attributes,
 * then any address children and an optional quality-of-service child, and finally the closing tag.
 * An attribute value either is eaten straight from the context when another event arrives in a
 * state that expects it, or comes as an enterAttribute, handleText and leaveAttribute triple.
 * Child elements are handed to spawned handlers that resume this one at a given state. Once the
 * element has closed, every later event goes out through the dispatch methods.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusqueryResultImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled; the normalize and set methods write straight into its fields, and
     * owner() returns it.
     */
    private final StatusqueryResultImpl result;
    
    public StatusqueryResultImpl$Unmarshaller(StatusqueryResultImpl result, UnmarshallingContext context) {
        super(context, "-----------------");
        this.result = result;
    }
    
    /**
     * Lets a caller resume the machine at a chosen state instead of the one the base class starts
     * with.
     */
    protected StatusqueryResultImpl$Unmarshaller(StatusqueryResultImpl result, UnmarshallingContext context, int state) {
        this(result, context);
        this.state = state;
    }
    
    public Object owner() {
        return result;
    }
    
    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        // Each case either takes the event and returns, or moves to a later state and continues so
        // the same event is retried there; a break hands the event to the base class
        // implementation.
        while (true) {
            switch (state) {
                // After the closing tag (state 16), start tags belong to the surrounding content
                // and are passed on.
                case  16:
                    dispatchEnterElement(___uri, ___local, ___qname, attrs);
                    return;
                case  0:
                    // Names are compared by reference, so the parser must supply interned strings;
                    // in state 0 only this opening tag advances the machine.
                    if ((("statusquery-result" == ___local)&&("" == ___uri))) {
                        // The pushed attributes are what getAttribute and eatAttribute search in
                        // states 1, 4, 7 and 10; the matching pop happens on the closing tag.
                        context.pushAttributes(attrs, false);
                        state = 1;
                        return;
                    }
                    break;
                case  14:
                    if ((("address" == ___local)&&("" == ___uri))) {
                        // A spawned AddressImpl handler reads each address and resumes this one in
                        // state 14, so further addresses may follow; the Class object is looked up
                        // once and cached in a static field of StatusqueryResultImpl.
                        result.getAddresses().add(((AddressImpl) spawnChild(((StatusqueryResultImpl.addressImplClass == null)?(StatusqueryResultImpl.addressImplClass = StatusqueryResultImpl.classForName("net.rim.protocol.pap.pap10.impl.AddressImpl")):StatusqueryResultImpl.addressImplClass), 14, ___uri, ___local, ___qname, attrs)));
                        return;
                    }
                    if ((("quality-of-service" == ___local)&&("" == ___uri))) {
                        // Quality-of-service resumes in state 15, where only the closing tag is
                        // accepted, so it must come after the addresses and at most once.
                        result.qualityOfService = ((QualityOfServiceImpl) spawnChild(((StatusqueryResultImpl.qualityOfServiceImplClass == null)?(StatusqueryResultImpl.qualityOfServiceImplClass = StatusqueryResultImpl.classForName("net.rim.protocol.pap.pap10.impl.QualityOfServiceImpl")):StatusqueryResultImpl.qualityOfServiceImplClass), 15, ___uri, ___local, ___qname, attrs));
                        return;
                    }
                    // Any other element ends the optional children; the event then goes to the
                    // base class with the machine already waiting for the closing tag.
                    state = 15;
                    break;
                case  10:
                    {
                        // desc is optional in the same way, and state 13 then starts looking for
                        // child elements.
                        int idx1 = context.getAttribute("", "desc");
                        if (idx1 >= 0) {
                            normalizeDesc(context.eatAttribute(idx1));
                            state = 13;
                        } else {
                            state = 13;
                        }
                    }
                    continue;
                case  7:
                    {
                        // event-time is optional: when the pushed attributes hold it, its value is
                        // eaten and stored now; either way the machine moves on to the desc check.
                        int idx1 = context.getAttribute("", "event-time");
                        if (idx1 >= 0) {
                            normalizeEventTime(context.eatAttribute(idx1));
                            state = 10;
                        } else {
                            state = 10;
                        }
                    }
                    continue;
                case  4:
                    {
                        // Unlike code, message-state is consumed rather than eaten, so its value
                        // reaches handleText through the attribute states 5 and 6, where it is
                        // checked against the datatypes; the triggering event is then re-sent to
                        // the context's current handler rather than handled here.
                        int idx1 = context.getAttribute("", "message-state");
                        if (idx1 >= 0) {
                            context.consumeAttribute(idx1);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                            return;
                        }
                    }
                    // With no message-state attribute the event falls to the base class: this
                    // machine has no path past state 4 without it.
                    break;
                case  1:
                    {
                        // code is required: without it the event goes to the base class and the
                        // state stays 1.
                        int idx1 = context.getAttribute("", "code");
                        if (idx1 >= 0) {
                            normalizeCode(context.eatAttribute(idx1));
                            state = 4;
                        } else {
                            break;
                        }
                    }
                    continue;
                case  13:
                    // The first address is taken here; any other element moves to 14 and is
                    // retried, so the list may stay empty.
                    if ((("address" == ___local)&&("" == ___uri))) {
                        result.getAddresses().add(((AddressImpl) spawnChild(((StatusqueryResultImpl.addressImplClass == null)?(StatusqueryResultImpl.addressImplClass = StatusqueryResultImpl.classForName("net.rim.protocol.pap.pap10.impl.AddressImpl")):StatusqueryResultImpl.addressImplClass), 14, ___uri, ___local, ___qname, attrs)));
                        return;
                    }
                    state = 14;
                    continue;
            }
            // Reached only through a break: the event did not fit the current state.
            super.enterElement(___uri, ___local, ___qname, attrs);
            break;
        }
    }
    
    /**
     * WhiteSpaceProcessor.replace turns each tab, CR and LF into a space without trimming, so the
     * length is kept; a failure goes to handleError, whose SAXException this method passes on.
     */
    private void normalizeEventTime(String value)
        throws SAXException
    {
        try {
            result.eventTime = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Called both when code is eaten directly and when it arrives as text in state 2, so the
     * stored value is the same whichever way the context delivers it.
     */
    private void normalizeCode(String value)
        throws SAXException
    {
        try {
            result.code = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    /**
     * Used by both desc paths, like normalizeCode, with the same replace rule.
     */
    private void normalizeDesc(String value)
        throws SAXException
    {
        try {
            result.desc = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // A closing tag walks past every optional part: the attribute states eat what is pending
        // and advance, and states 13 and 14 fall through to 15, so an element carrying only code
        // and message-state still closes cleanly.
        while (true) {
            switch (state) {
                case  14:
                    state = 15;
                    continue;
                case  10:
                    {
                        int idx1 = context.getAttribute("", "desc");
                        if (idx1 >= 0) {
                            normalizeDesc(context.eatAttribute(idx1));
                            state = 13;
                        } else {
                            state = 13;
                        }
                    }
                    continue;
                case  7:
                    {
                        int idx1 = context.getAttribute("", "event-time");
                        if (idx1 >= 0) {
                            normalizeEventTime(context.eatAttribute(idx1));
                            state = 10;
                        } else {
                            state = 10;
                        }
                    }
                    continue;
                case  4:
                    {
                        int idx1 = context.getAttribute("", "message-state");
                        if (idx1 >= 0) {
                            context.consumeAttribute(idx1);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                    }
                    break;
                case  1:
                    {
                        int idx1 = context.getAttribute("", "code");
                        if (idx1 >= 0) {
                            normalizeCode(context.eatAttribute(idx1));
                            state = 4;
                        } else {
                            break;
                        }
                    }
                    continue;
                case  15:
                    // Only the matching close of statusquery-result ends the element;
                    // popAttributes balances the push made on the opening tag.
                    if ((("statusquery-result" == ___local)&&("" == ___uri))) {
                        context.popAttributes();
                        state = 16;
                        return;
                    } else {
                        break;
                    }
                case  16:
                    // Closing tags after completion belong to the surrounding content.
                    dispatchLeaveElement(___uri, ___local, ___qname);
                    return;
                case  13:
                    state = 14;
                    continue;
            }
            super.leaveElement(___uri, ___local, ___qname);
            break;
        }
    }
    
    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // Attribute events arrive when attributes are delivered one by one; each expected name
        // moves to a value state (2, 5, 8 or 11) whose text handleText then takes, while an
        // unexpected name in an optional state skips ahead.
        while (true) {
            switch (state) {
                case  13:
                    state = 14;
                    continue;
                // No attribute is expected once the children have begun, so the machine moves to
                // 15 and the event goes to the base class.
                case  14:
                    state = 15;
                    break;
                case  10:
                    if ((("desc" == ___local)&&("" == ___uri))) {
                        state = 11;
                        return;
                    }
                    state = 13;
                    continue;
                case  7:
                    if ((("event-time" == ___local)&&("" == ___uri))) {
                        state = 8;
                        return;
                    }
                    state = 10;
                    continue;
                case  4:
                    if ((("message-state" == ___local)&&("" == ___uri))) {
                        state = 5;
                        return;
                    }
                    // Any attribute other than message-state here is not accepted.
                    break;
                case  16:
                    dispatchEnterAttribute(___uri, ___local, ___qname);
                    return;
                case  1:
                    if ((("code" == ___local)&&("" == ___uri))) {
                        state = 2;
                        return;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            break;
        }
    }
    
    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // The after-value states 3, 6, 9 and 12 close the matching attribute and return, leaving
        // the next event to check the following attribute; states 1, 4, 7 and 10 eat pending
        // values first, as the other event methods do.
        while (true) {
            switch (state) {
                case  14:
                    state = 15;
                    continue;
                case  10:
                    {
                        int idx1 = context.getAttribute("", "desc");
                        if (idx1 >= 0) {
                            normalizeDesc(context.eatAttribute(idx1));
                            state = 13;
                        } else {
                            state = 13;
                        }
                    }
                    continue;
                // Closing desc finishes the attributes, so state 13 begins the child elements.
                case  12:
                    if ((("desc" == ___local)&&("" == ___uri))) {
                        state = 13;
                        return;
                    }
                    break;
                case  16:
                    dispatchLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case  7:
                    {
                        int idx1 = context.getAttribute("", "event-time");
                        if (idx1 >= 0) {
                            normalizeEventTime(context.eatAttribute(idx1));
                            state = 10;
                        } else {
                            state = 10;
                        }
                    }
                    continue;
                case  9:
                    if ((("event-time" == ___local)&&("" == ___uri))) {
                        state = 10;
                        return;
                    }
                    break;
                case  4:
                    {
                        int idx1 = context.getAttribute("", "message-state");
                        if (idx1 >= 0) {
                            context.consumeAttribute(idx1);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                    }
                    break;
                case  6:
                    // Closing message-state leads to the optional event-time check.
                    if ((("message-state" == ___local)&&("" == ___uri))) {
                        state = 7;
                        return;
                    }
                    break;
                case  13:
                    state = 14;
                    continue;
                case  1:
                    {
                        int idx1 = context.getAttribute("", "code");
                        if (idx1 >= 0) {
                            normalizeCode(context.eatAttribute(idx1));
                            state = 4;
                        } else {
                            break;
                        }
                    }
                    continue;
                case  3:
                    if ((("code" == ___local)&&("" == ___uri))) {
                        state = 4;
                        return;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            break;
        }
    }
    
    @Override
    public void handleText(String value)
        throws SAXException
    {
        // A RuntimeException thrown while validating or storing the text goes to handleTextError
        // together with that text.
        try {
            do {
                switch (state) {
                    // Text after the attributes moves the machine past the optional children to
                    // 15, and the default case then drops it.
                    case  13:
                        state = 14;
                        // fall through
                    case  14:
                        state = 15;
                        // fall through
                    default:
                        break;
                    case  5:
                        // the first member type that accepts the value sets the message state
                        if (StatusqueryResultImpl.messageStateDatatype1().isValid(value, null)) {
                            setMessageState1(value);
                            state = 6;
                            return;
                        }
                        if (StatusqueryResultImpl.messageStateDatatype2().isValid(value, null)) {
                            setMessageState2(value);
                            state = 6;
                            return;
                        }
                        if (StatusqueryResultImpl.messageStateDatatype3().isValid(value, null)) {
                            setMessageState3(value);
                            state = 6;
                            return;
                        }
                        if (StatusqueryResultImpl.messageStateDatatype4().isValid(value, null)) {
                            setMessageState4(value);
                            state = 6;
                            return;
                        }
                        if (StatusqueryResultImpl.messageStateDatatype5().isValid(value, null)) {
                            setMessageState5(value);
                            state = 6;
                            return;
                        }
                        if (StatusqueryResultImpl.messageStateDatatype6().isValid(value, null)) {
                            setMessageState6(value);
                            state = 6;
                            return;
                        }
                        if (StatusqueryResultImpl.messageStateDatatype7().isValid(value, null)) {
                            setMessageState7(value);
                            state = 6;
                            return;
                        }
                        if (StatusqueryResultImpl.messageStateDatatype8().isValid(value, null)) {
                            setMessageState8(value);
                            state = 6;
                            return;
                        }
                        if (StatusqueryResultImpl.messageStateDatatype9().isValid(value, null)) {
                            setMessageState9(value);
                            state = 6;
                            return;
                        }
                        // When no datatype accepts the value, messageState is left unchanged and
                        // the state stays 5.
                        break;
                    case  7:
                        {
                            int idx1 = context.getAttribute("", "event-time");
                            if (idx1 >= 0) {
                                normalizeEventTime(context.eatAttribute(idx1));
                                state = 10;
                            } else {
                                state = 10;
                            }
                        }
                        continue;
                    case  16:
                        dispatchText(value);
                        return;
                    case  10:
                        {
                            int idx1 = context.getAttribute("", "desc");
                            if (idx1 >= 0) {
                                normalizeDesc(context.eatAttribute(idx1));
                                state = 13;
                            } else {
                                state = 13;
                            }
                        }
                        continue;
                    case  4:
                        {
                            int idx1 = context.getAttribute("", "message-state");
                            if (idx1 >= 0) {
                                context.consumeAttribute(idx1);
                                // The text is re-sent to whichever handler is now current; the
                                // break then ends the loop without another pass.
                                context.getCurrentHandler().text(value);
                                break;
                            }
                        }
                        break;
                    case  1:
                        {
                            int idx1 = context.getAttribute("", "code");
                            if (idx1 >= 0) {
                                normalizeCode(context.eatAttribute(idx1));
                                state = 4;
                                continue;
                            }
                        }
                        break;
                    // Value states 11, 2 and 8 store the text and move to the matching after-value
                    // state, where leaveAttribute expects the attribute's close.
                    case  11:
                        normalizeDesc(value);
                        state = 12;
                        break;
                    case  2:
                        normalizeCode(value);
                        state = 3;
                        break;
                    case  8:
                        normalizeEventTime(value);
                        state = 9;
                        break;
                }
                // Every case that breaks out of the switch ends the loop here; only a continue
                // runs the switch again.
                break;
            } while (true);
        } catch (RuntimeException e) {
            handleTextError(value, e);
        }
    }
    
    /**
     * collapse also trims and merges runs of spaces, unlike the replace used for code, event-time
     * and desc: "  a\tb " is stored here as "a b", but there as "  a b ".
     */
    private void setMessageState1(String value)
        throws SAXException
    {
        try {
            result.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    private void setMessageState2(String value)
        throws SAXException
    {
        try {
            result.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    private void setMessageState3(String value)
        throws SAXException
    {
        try {
            result.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    private void setMessageState4(String value)
        throws SAXException
    {
        try {
            result.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    private void setMessageState5(String value)
        throws SAXException
    {
        try {
            result.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    private void setMessageState6(String value)
        throws SAXException
    {
        try {
            result.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    private void setMessageState7(String value)
        throws SAXException
    {
        try {
            result.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    private void setMessageState8(String value)
        throws SAXException
    {
        try {
            result.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }
    
    /**
     * The last member of the handleText chain, reached only when datatypes 1 through 8 all reject
     * the value.
     */
    private void setMessageState9(String value)
        throws SAXException
    {
        try {
            result.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }

}
