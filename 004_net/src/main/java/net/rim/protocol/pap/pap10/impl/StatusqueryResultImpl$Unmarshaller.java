/*
 * Fills a StatusqueryResultImpl from the start-tag, end-tag, attribute and text events of one
 * statusquery-result element, using the inherited state field as a numbered state machine. State 0
 * waits for the start tag, and states 1 to 12 read the required code and message-state attributes
 * and the optional event-time and desc attributes, either straight from the context's attribute
 * stack or through separate attribute events. States 13 and 14 take address children and one
 * optional quality-of-service child through spawned handlers, 15 waits for the end tag, and 16
 * returns every later event to the parent. Events that no state accepts go to the base class.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshaller implementation.
 */
public class StatusqueryResultImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Binds this handler to the object it fills. The string literal is passed unchanged to the
     * base class together with the context, whose attribute stack and current handler every event
     * method below relies on.
     */
    public StatusqueryResultImpl$Unmarshaller(StatusqueryResultImpl impl, UnmarshallingContext context) {
        super(context, "-----------------");
        this.impl = impl;
    }

    /**
     * Starts the machine at startState instead of the state left by the public constructor. The
     * numbers are the ones dispatched on below, where 0 expects the opening statusquery-result tag
     * and 16 defers everything to the parent.
     */
    protected StatusqueryResultImpl$Unmarshaller(StatusqueryResultImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    /**
     * Reports the StatusqueryResultImpl being filled, which is the instance given to the
     * constructor; the field is final, so it is never replaced.
     */
    public Object owner() {
        return impl;
    }

    /**
     * Handles a start tag. Attributes not yet read when a child tag arrives are pulled from the
     * context here, so one start tag can advance the machine through several states in a single
     * call. A tag that no state accepts falls through to the base class.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        // Each continue outer re-runs the switch on the same event with the new state, while break
        // leaves the loop and hands the event to super.enterElement.
        outer: while (true) {
            switch (state) {
                case  0 :
                    // Names are compared by reference, so this match depends on ___local and
                    // ___uri arriving as interned strings equal to these literals; the same holds
                    // for every name test below.
                    if ((("statusquery-result" == ___local)&&("" == ___uri))) {
                        // The element's attributes are pushed so that states 1 to 12 can look them
                        // up by name; leaveElement pops them again in state 15.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  10 :
                    // desc is optional: whether or not it is present, the machine moves on to 13
                    // and retries the same start tag there.
                    attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        {
                            setDesc(context.eatAttribute(attIdx));
                            state = 13;
                            continue outer;
                        }
                    } else {
                        state = 13;
                        continue outer;
                    }
                case  13 :
                    // First address child. The spawned handler fills a new AddressImpl and then
                    // returns control here with state 14, so results are appended to
                    // impl.addresses in document order.
                    if ((("address" == ___local)&&("" == ___uri))) {
                        // The Class object is loaded by name on first use and cached in a static
                        // field of StatusqueryResultImpl, so later address children reuse it.
                        impl.addresses.add(((AddressImpl) spawnChild((StatusqueryResultImpl.addressImplClass == null)?(StatusqueryResultImpl.addressImplClass = StatusqueryResultImpl.loadClass("net.rim.protocol.pap.pap10.impl.AddressImpl")):StatusqueryResultImpl.addressImplClass, 14, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    // A tag other than address means there are zero addresses. States 13 and 14
                    // accept the same tag, so any number of address children may follow in a row.
                    state = 14;
                    continue outer;
                case  14 :
                    // Further address children keep returning to 14: for example, three address
                    // tags move the state 13 -> 14 -> 14 -> 14 and leave three entries in the
                    // list.
                    if ((("address" == ___local)&&("" == ___uri))) {
                        impl.addresses.add(((AddressImpl) spawnChild((StatusqueryResultImpl.addressImplClass == null)?(StatusqueryResultImpl.addressImplClass = StatusqueryResultImpl.loadClass("net.rim.protocol.pap.pap10.impl.AddressImpl")):StatusqueryResultImpl.addressImplClass, 14, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    // quality-of-service is taken at most once. Its child handler returns to 15,
                    // which has no enterElement case, and the result replaces
                    // impl.qualityOfService rather than being added to a list.
                    if ((("quality-of-service" == ___local)&&("" == ___uri))) {
                        impl.qualityOfService = ((QualityOfServiceImpl) spawnChild((StatusqueryResultImpl.qualityOfServiceImplClass == null)?(StatusqueryResultImpl.qualityOfServiceImplClass = StatusqueryResultImpl.loadClass("net.rim.protocol.pap.pap10.impl.QualityOfServiceImpl")):StatusqueryResultImpl.qualityOfServiceImplClass, 15, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    // Any other tag skips to 15, which has no case in this switch, so the event
                    // ends up in super.enterElement.
                    state = 15;
                    continue outer;
                case  1 :
                    // code is required: if the context holds no code attribute, the loop breaks
                    // and the event goes to the base class instead of advancing the state.
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        {
                            setCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue outer;
                        }
                    } else {
                        break outer;
                    }
                case  4 :
                    // message-state is also required. When it is present, the attribute is
                    // consumed and the same start tag is re-sent to the context's current handler
                    // instead of being handled in this call, so processing resumes from whatever
                    // state that handler is in.
                    attIdx = context.getAttribute("", "message-state");
                    if (attIdx >= 0) {
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                    } else {
                        break outer;
                    }
                case  7 :
                    // event-time is optional; whether or not it is present, the machine proceeds
                    // to desc at state 10.
                    attIdx = context.getAttribute("", "event-time");
                    if (attIdx >= 0) {
                        {
                            setEventTime(context.eatAttribute(attIdx));
                            state = 10;
                            continue outer;
                        }
                    } else {
                        state = 10;
                        continue outer;
                    }
                case  16 :
                    // element fully read: hand the event back to the parent handler
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            break;
        }
        // Reached only when no state accepted the tag, including when code or message-state is
        // missing.
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    /**
     * Handles an end tag. Only state 15 consumes one, the closing statusquery-result tag. Earlier
     * states either read pending attributes from the context or skip the optional children so that
     * an early end tag still reaches 15; for example, from state 10 with no desc the event moves
     * 10 -> 13 -> 14 -> 15 and is accepted there.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        outer: while (true) {
            switch (state) {
                case  4 :
                    // As in enterElement, message-state is consumed and the end tag is re-sent to
                    // the current handler rather than processed in this call.
                    attIdx = context.getAttribute("", "message-state");
                    if (attIdx >= 0) {
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                    } else {
                        break outer;
                    }
                case  7 :
                    attIdx = context.getAttribute("", "event-time");
                    if (attIdx >= 0) {
                        {
                            setEventTime(context.eatAttribute(attIdx));
                            state = 10;
                            continue outer;
                        }
                    } else {
                        state = 10;
                        continue outer;
                    }
                case  15 :
                    // On the closing tag, the attribute set pushed in state 0 is popped before
                    // moving to 16. The parent handler is not called until the next event arrives.
                    if ((("statusquery-result" == ___local)&&("" == ___uri))) {
                        context.popAttributes();
                        state = 16;
                        return ;
                    }
                    break ;
                case  10 :
                    attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        {
                            setDesc(context.eatAttribute(attIdx));
                            state = 13;
                            continue outer;
                        }
                    } else {
                        state = 13;
                        continue outer;
                    }
                case  13 :
                    // Neither an address nor a quality-of-service child came, so the end tag skips
                    // the optional content; a plain continue restarts the same outer loop as
                    // continue outer does.
                    state = 14;
                    continue;
                case  16 :
                    // Once the element is closed, any further end tag belongs to an enclosing
                    // element and is passed back to the parent handler.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  14 :
                    state = 15;
                    continue;
                case  1 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        {
                            setCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue outer;
                        }
                    } else {
                        break outer;
                    }
            }
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    /**
     * Handles the start of an attribute delivered as separate events. States 1, 4, 7 and 10
     * recognise their own attribute name and move to the matching value state (2, 5, 8 or 11).
     * When the name differs, the optional event-time and desc fall through to the next attribute,
     * while a wrong name at code or message-state goes to the base class.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  7 :
                    if ((("event-time" == ___local)&&("" == ___uri))) {
                        state = 8;
                        return ;
                    }
                    // A different attribute name means event-time is absent, so the same name is
                    // tried as desc.
                    state = 10;
                    continue;
                case  10 :
                    if ((("desc" == ___local)&&("" == ___uri))) {
                        state = 11;
                        return ;
                    }
                    // The name is not desc either, so the state runs on through 13 and 14 to 15,
                    // which has no case here, and the base class receives the event.
                    state = 13;
                    continue;
                case  13 :
                    state = 14;
                    continue;
                case  14 :
                    state = 15;
                    continue;
                case  16 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    if ((("code" == ___local)&&("" == ___uri))) {
                        state = 2;
                        return ;
                    }
                    break ;
                case  4 :
                    if ((("message-state" == ___local)&&("" == ___uri))) {
                        state = 5;
                        return ;
                    }
                    break ;
            }
            break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    /**
     * Handles the end of an attribute. States 3, 6, 9 and 12 close the attribute whose value was
     * just read and advance to the next one (4, 7, 10 or 13). The other cases pull pending
     * attributes from the context, as enterElement does.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        outer: while (true) {
            switch (state) {
                case  9 :
                    if ((("event-time" == ___local)&&("" == ___uri))) {
                        state = 10;
                        return ;
                    }
                    break ;
                case  16 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  14 :
                    state = 15;
                    continue;
                case  13 :
                    state = 14;
                    continue;
                case  10 :
                    attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        {
                            setDesc(context.eatAttribute(attIdx));
                            state = 13;
                            continue outer;
                        }
                    } else {
                        state = 13;
                        continue outer;
                    }
                case  1 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        {
                            setCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue outer;
                        }
                    } else {
                        break outer;
                    }
                case  7 :
                    attIdx = context.getAttribute("", "event-time");
                    if (attIdx >= 0) {
                        {
                            setEventTime(context.eatAttribute(attIdx));
                            state = 10;
                            continue outer;
                        }
                    } else {
                        state = 10;
                        continue outer;
                    }
                case  4 :
                    attIdx = context.getAttribute("", "message-state");
                    if (attIdx >= 0) {
                        {
                            // message-state is consumed and this event is re-sent to the current
                            // handler, matching the handling in enterElement and leaveElement.
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                    } else {
                        break outer;
                    }
                case  3 :
                    if ((("code" == ___local)&&("" == ___uri))) {
                        state = 4;
                        return ;
                    }
                    break ;
                case  12 :
                    if ((("desc" == ___local)&&("" == ___uri))) {
                        state = 13;
                        return ;
                    }
                    break ;
                case  6 :
                    if ((("message-state" == ___local)&&("" == ___uri))) {
                        state = 7;
                        return ;
                    }
                    break ;
            }
            break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    /**
     * Handles character data. States 2, 5, 8 and 11 store the text as the value of code,
     * message-state, event-time and desc respectively, then move to the matching leave-attribute
     * state. Text in other states first lets pending attributes be read from the context. Any
     * RuntimeException raised along the way is passed to handleUnexpectedTextException together
     * with the text.
     */
    public void handleText(String value) throws SAXException {
        try {
            int attIdx;
            outer: while (true) {
                switch (state) {
                    case  5 :
                        // message-state value: the first matching alternative type wins
                        if (StatusqueryResultImpl.messageStateType1().isValid(value, context)) {
                            // All nine setters store the same collapsed string in
                            // impl.messageState, so which validator matched does not change the
                            // stored result.
                            setCollapsedValue1(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.messageStateType2().isValid(value, context)) {
                            setCollapsedValue2(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.messageStateType3().isValid(value, context)) {
                            setCollapsedValue3(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.messageStateType4().isValid(value, context)) {
                            setCollapsedValue4(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.messageStateType5().isValid(value, context)) {
                            setCollapsedValue5(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.messageStateType6().isValid(value, context)) {
                            setCollapsedValue6(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.messageStateType7().isValid(value, context)) {
                            setCollapsedValue7(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.messageStateType8().isValid(value, context)) {
                            setCollapsedValue8(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.messageStateType9().isValid(value, context)) {
                            setCollapsedValue9(value);
                            state = 6;
                            return ;
                        }
                        // No validator accepted the text, so it reaches super.handleText and the
                        // state stays at 5.
                        break ;
                    case  1 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            {
                                setCode(context.eatAttribute(attIdx));
                                state = 4;
                                continue outer;
                            }
                        } else {
                            break outer;
                        }
                    case  11 :
                        // desc text goes through replace rather than collapse: tabs and line
                        // breaks become spaces, but leading, trailing and repeated spaces are
                        // kept.
                        setDesc(value);
                        state = 12;
                        return ;
                    case  16 :
                        revertToParentFromText(value);
                        return ;
                    case  14 :
                        // Text after the attributes, for example between child elements, moves the
                        // state 14 -> 15. State 15 has no case here, so that text goes to the base
                        // class.
                        state = 15;
                        continue outer;
                    case  13 :
                        state = 14;
                        continue outer;
                    case  7 :
                        attIdx = context.getAttribute("", "event-time");
                        if (attIdx >= 0) {
                            {
                                setEventTime(context.eatAttribute(attIdx));
                                state = 10;
                                continue outer;
                            }
                        } else {
                            state = 10;
                            continue outer;
                        }
                    case  2 :
                        // The code text is stored, and state 3 then waits for the matching
                        // leave-attribute event.
                        setCode(value);
                        state = 3;
                        return ;
                    case  10 :
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            {
                                setDesc(context.eatAttribute(attIdx));
                                state = 13;
                                continue outer;
                            }
                        } else {
                            state = 13;
                            continue outer;
                        }
                    case  8 :
                        // The event-time text is stored as a string, and state 9 then waits for
                        // the leave-attribute event that moves on to desc.
                        setEventTime(value);
                        state = 9;
                        return ;
                    case  4 :
                        attIdx = context.getAttribute("", "message-state");
                        if (attIdx >= 0) {
                            {
                                context.consumeAttribute(attIdx);
                                // The text is re-sent to the current handler after message-state
                                // is consumed, as in the other event methods.
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                        } else {
                            break outer;
                        }
                }
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Stores message-state after whitespace collapse, which turns tabs, carriage returns and line
     * feeds into spaces, shrinks runs of spaces to one and trims both ends; for example, two
     * spaces, x, a tab and y become "x y". A failure is passed to handleParseConversionException.
     * If that call returns, impl.messageState keeps its old value, and any RuntimeException or
     * SAXException it throws propagates unchanged.
     */
    private void setCollapsedValue1(String value)
        throws SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Same conversion and error handling as setCollapsedValue1, reached when the second
     * message-state validator accepts the value.
     */
    private void setCollapsedValue2(String value)
        throws SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Same conversion as setCollapsedValue1, for the third validator.
     */
    private void setCollapsedValue3(String value)
        throws SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Same conversion as setCollapsedValue1, for the fourth validator.
     */
    private void setCollapsedValue4(String value)
        throws SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Same conversion as setCollapsedValue1, for the fifth validator.
     */
    private void setCollapsedValue5(String value)
        throws SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Same conversion as setCollapsedValue1, for the sixth validator.
     */
    private void setCollapsedValue6(String value)
        throws SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Same conversion as setCollapsedValue1, for the seventh validator.
     */
    private void setCollapsedValue7(String value)
        throws SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Same conversion as setCollapsedValue1, for the eighth validator.
     */
    private void setCollapsedValue8(String value)
        throws SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Same conversion as setCollapsedValue1, for the ninth and last validator.
     */
    private void setCollapsedValue9(String value)
        throws SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Stores desc after whitespace replace only: each tab, carriage return and line feed becomes
     * one space and nothing is trimmed, so a space, a, a line feed and b become " a b". Errors are
     * handled as in setCollapsedValue1.
     */
    private void setDesc(String value)
        throws SAXException
    {
        try {
            impl.desc = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Stores code with the same replace-only normalization as desc, so surrounding spaces are
     * kept. Every path that leaves state 1 runs through this method.
     */
    private void setCode(String value)
        throws SAXException
    {
        try {
            impl.code = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * Stores event-time with replace-only normalization; the value is kept as a string and is not
     * parsed as a time here.
     */
    private void setEventTime(String value)
        throws SAXException
    {
        try {
            impl.eventTime = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            try {
                handleParseConversionException(e);
            } catch (RuntimeException e1) {
                throw e1;
            } catch (SAXException e1) {
                throw e1;
            }
        }
    }

    /**
     * The object being filled. Every setter writes directly into its fields, and the spawned
     * address handlers add their results to its addresses list.
     */
    private final StatusqueryResultImpl impl;
}
