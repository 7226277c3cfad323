/*
 * Turns SAX-style events for a statusquery-result element into fields of a StatusqueryResultImpl.
 * One integer state, inherited from the base handler, is shared by the enterElement, leaveElement,
 * enterAttribute, leaveAttribute and handleText callbacks. It records progress through the start
 * tag, code, message-state, event-time, desc, address children, the quality-of-service child and
 * the end tag. Each callback loops over a switch, using continue to step past optional parts until
 * some state accepts the event; the element and attribute callbacks otherwise hand it to the base
 * class. Attribute values are taken either from the attribute set pushed by the context or from
 * attribute events followed by text, and child elements go to spawned handlers that resume this
 * machine at a given state.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// State machine that reads a <statusquery-result> element, its attributes and its children.
public class StatusqueryResultImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Object being filled in: the read methods and spawned child handlers write its fields, and
     * owner() returns it.
     */
    private final StatusqueryResultImpl statusQueryResult;

    /**
     * Leaves the inherited state as the base constructor sets it; only the protected constructor
     * overrides it.
     */
    public StatusqueryResultImpl$Unmarshaller(StatusqueryResultImpl result, UnmarshallingContext context) {
        super(context, "-----------------");
        statusQueryResult = result;
    }

    /**
     * Sets state after the public constructor runs, so the given value replaces whatever starting
     * value the base class gave.
     */
    protected StatusqueryResultImpl$Unmarshaller(StatusqueryResultImpl result, UnmarshallingContext context, int initialState) {
        this(result, context);
        state = initialState;
    }

    public Object owner() {
        return statusQueryResult;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  0 :
                    // Names are compared with ==, so a match needs the parser to supply interned
                    // strings equal to these literals. The element's attributes are pushed so that
                    // later states can look them up, and popAttributes in leaveElement undoes
                    // this.
                    if (("statusquery-result" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // code is required: if it is missing, break falls through to
                    // super.enterElement. When present, its value is removed from the pushed set
                    // and stored, and continue re-checks the same start tag in state 4.
                    if ((attIdx = context.getAttribute("", "code"))>= 0) {
                        readCode(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    break;
                case  4 :
                    // message-state is also required but is not read here: the attribute is
                    // consumed through the context and the same start-tag event is re-sent to the
                    // context's current handler, so it is handled again in whatever state follows.
                    // The cases for states 4 to 7 in the attribute and text callbacks carry this
                    // attribute's value.
                    if ((attIdx = context.getAttribute("", "message-state"))>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    }
                    break;
                case  7 :
                    // event-time and desc are optional: the machine moves on with or without them,
                    // so a start tag with only code and message-state still reaches the child
                    // states.
                    if ((attIdx = context.getAttribute("", "event-time"))>= 0) {
                        readEventTime(context.eatAttribute(attIdx));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                case  10 :
                    if ((attIdx = context.getAttribute("", "desc"))>= 0) {
                        readDescription(context.eatAttribute(attIdx));
                        state = 13;
                        continue;
                    }
                    state = 13;
                    continue;
                case  13 :
                    // The first address goes to a spawned AddressImpl handler that resumes this
                    // machine at state 14. Any other element skips to 14, so zero addresses are
                    // accepted.
                    if (("address" == ___local)&&("" == ___uri)) {
                        statusQueryResult.addresses.add(((AddressImpl) spawnChildHandler(AddressImpl.class, 14, ___uri, ___local, ___qname, attrs)));
                        return ;
                    }
                    state = 14;
                    continue;
                case  14 :
                    // State 14 returns to itself after each further address, so three address
                    // children each spawn a handler and are appended in document order.
                    // quality-of-service spawns a handler that resumes at 15 and is kept in a
                    // single field.
                    if (("address" == ___local)&&("" == ___uri)) {
                        statusQueryResult.addresses.add(((AddressImpl) spawnChildHandler(AddressImpl.class, 14, ___uri, ___local, ___qname, attrs)));
                        return ;
                    }
                    if (("quality-of-service" == ___local)&&("" == ___uri)) {
                        statusQueryResult.qualityOfService = ((QualityOfServiceImpl) spawnChildHandler(QualityOfServiceImpl.class, 15, ___uri, ___local, ___qname, attrs));
                        return ;
                    }
                    // State 15 has no case in this switch, so any element after
                    // quality-of-service, or any unmatched one here, ends in super.enterElement.
                    state = 15;
                    continue;
                case  16 :
                    // Once the end tag has been seen, further events belong to the parent, and
                    // this one is handed back with its arguments.
                    this.revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return ;
                default:
                    break;

            }
            // Reached by break or by a state with no case here; the base class decides how an
            // unexpected start tag is treated.
            super.enterElement(___uri, ___local, ___qname, attrs);
            return ;
        }
    }

    /**
     * Stores code with replace whitespace processing: each tab, CR or LF becomes a space and
     * nothing is trimmed, so "\t200\n" becomes " 200 ". Any exception from the conversion is
     * passed to the inherited handleReadError.
     */
    private void readCode(String value)
        throws SAXException
    {
        try {
            statusQueryResult.code = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    /**
     * Same replace processing for event-time; the value is kept as text and is not parsed as a
     * time.
     */
    private void readEventTime(String value)
        throws SAXException
    {
        try {
            statusQueryResult.eventTime = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    /**
     * Same replace processing for the optional desc attribute.
     */
    private void readDescription(String value)
        throws SAXException
    {
        try {
            statusQueryResult.description = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    /**
     * In an end tag, required attributes that have not been read are still pulled from the pushed
     * set, optional steps and child states are passed with continue, and only state 15 with a
     * matching name completes the element.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  1 :
                    if ((attIdx = context.getAttribute("", "code"))>= 0) {
                        readCode(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    break;
                case  4 :
                    if ((attIdx = context.getAttribute("", "message-state"))>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  7 :
                    if ((attIdx = context.getAttribute("", "event-time"))>= 0) {
                        readEventTime(context.eatAttribute(attIdx));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                case  10 :
                    if ((attIdx = context.getAttribute("", "desc"))>= 0) {
                        readDescription(context.eatAttribute(attIdx));
                        state = 13;
                        continue;
                    }
                    state = 13;
                    continue;
                // An element with no address or quality-of-service children walks 13 to 14 to 15
                // here and completes in state 15.
                case  13 :
                    state = 14;
                    continue;
                case  14 :
                    state = 15;
                    continue;
                case  15 :
                    // Pops the attribute set pushed in state 0 and moves to 16, where every
                    // callback hands events back to the parent.
                    if (("statusquery-result" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 16;
                        return ;
                    }
                    break;
                case  16 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * Used when attribute values arrive as separate events: a matching attribute name moves the
     * state to a value-waiting state (2, 5, 8 or 11), where handleText reads the text.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  1 :
                    if (("code" == ___local)&&("" == ___uri)) {
                        state = 2;
                        return ;
                    }
                    break;
                case  4 :
                    if (("message-state" == ___local)&&("" == ___uri)) {
                        state = 5;
                        return ;
                    }
                    break;
                case  7 :
                    if (("event-time" == ___local)&&("" == ___uri)) {
                        state = 8;
                        return ;
                    }
                    // Any attribute other than event-time means event-time is absent, so the
                    // machine goes on to test for desc and then for the child states.
                    state = 10;
                    continue;
                case  10 :
                    if (("desc" == ___local)&&("" == ___uri)) {
                        state = 11;
                        return ;
                    }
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
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * States 3, 6, 9 and 12 follow an attribute's text. The matching attribute end moves to the
     * state for the next attribute, so code ending in state 3 leads to 4, where message-state is
     * expected.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  1 :
                    if ((attIdx = context.getAttribute("", "code"))>= 0) {
                        readCode(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    break;
                case  3 :
                    if (("code" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case  4 :
                    if ((attIdx = context.getAttribute("", "message-state"))>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  6 :
                    if (("message-state" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    break;
                case  7 :
                    if ((attIdx = context.getAttribute("", "event-time"))>= 0) {
                        readEventTime(context.eatAttribute(attIdx));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                case  9 :
                    if (("event-time" == ___local)&&("" == ___uri)) {
                        state = 10;
                        return ;
                    }
                    break;
                case  10 :
                    if ((attIdx = context.getAttribute("", "desc"))>= 0) {
                        readDescription(context.eatAttribute(attIdx));
                        state = 13;
                        continue;
                    }
                    state = 13;
                    continue;
                case  12 :
                    if (("desc" == ___local)&&("" == ___uri)) {
                        state = 13;
                        return ;
                    }
                    break;
                case  13 :
                    state = 14;
                    continue;
                case  14 :
                    state = 15;
                    continue;
                case  16 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * States 2, 5, 8 and 11 take the text as an attribute value, and the other states only
     * advance. Text in a state with no case is dropped by the default return rather than passed to
     * super, and runtime exceptions from validation or reading go to
     * handleUnexpectedTextException.
     */
    public void handleText(String value)
        throws SAXException
    {
        int attIdx;
        try {
            while (true) {
                switch (state) {
                    case  2 :
                        readCode(value);
                        state = 3;
                        return ;
                    case  1 :
                        if ((attIdx = context.getAttribute("", "code"))>= 0) {
                            readCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue;
                        }
                        return ;
                    case  5 :
                        // The message-state value is tested against nine token types in order, and
                        // the first whose isValid accepts it stores it. If none accepts it,
                        // nothing is stored and the state stays 5.
                        if (StatusqueryResultImpl.tokenType().isValid(value, context)) {
                            readToken(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.tokenType2().isValid(value, context)) {
                            readToken2(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.tokenType3().isValid(value, context)) {
                            readToken3(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.tokenType4().isValid(value, context)) {
                            readToken4(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.tokenType5().isValid(value, context)) {
                            readToken5(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.tokenType6().isValid(value, context)) {
                            readToken6(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.tokenType7().isValid(value, context)) {
                            readToken7(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.tokenType8().isValid(value, context)) {
                            readToken8(value);
                            state = 6;
                            return ;
                        }
                        if (StatusqueryResultImpl.tokenType9().isValid(value, context)) {
                            readToken9(value);
                            state = 6;
                            return ;
                        }
                        return ;
                    case  4 :
                        if ((attIdx = context.getAttribute("", "message-state"))>= 0) {
                            context.consumeAttribute(attIdx);
                            // Same re-dispatch as in enterElement, passing this text to the
                            // context's current handler.
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        return ;
                    case  8 :
                        // event-time text arriving as an attribute event uses the same replace
                        // processing as the pushed-set path.
                        readEventTime(value);
                        state = 9;
                        return ;
                    case  7 :
                        if ((attIdx = context.getAttribute("", "event-time"))>= 0) {
                            readEventTime(context.eatAttribute(attIdx));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    case  10 :
                        if ((attIdx = context.getAttribute("", "desc"))>= 0) {
                            readDescription(context.eatAttribute(attIdx));
                            state = 13;
                            continue;
                        }
                        state = 13;
                        continue;
                    case  11 :
                        readDescription(value);
                        state = 12;
                        return ;
                    case  13 :
                        state = 14;
                        continue;
                    case  14 :
                        state = 15;
                        continue;
                    case  16 :
                        this.revertToParentFromText(value);
                        return ;
                    default:
                        return ;

                }
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Stores message-state with collapse processing: whitespace characters become spaces, runs of
     * spaces shrink to one and both ends are trimmed, so "  a\t b " becomes "a b".
     */
    private void readToken(String value)
        throws SAXException
    {
        try {
            statusQueryResult.token = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    /**
     * Same conversion as readToken; the variant that runs depends only on which token type
     * validated the value first.
     */
    private void readToken2(String value)
        throws SAXException
    {
        try {
            statusQueryResult.token = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    private void readToken3(String value)
        throws SAXException
    {
        try {
            statusQueryResult.token = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    private void readToken4(String value)
        throws SAXException
    {
        try {
            statusQueryResult.token = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    private void readToken5(String value)
        throws SAXException
    {
        try {
            statusQueryResult.token = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    private void readToken6(String value)
        throws SAXException
    {
        try {
            statusQueryResult.token = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    private void readToken7(String value)
        throws SAXException
    {
        try {
            statusQueryResult.token = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    private void readToken8(String value)
        throws SAXException
    {
        try {
            statusQueryResult.token = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

    /**
     * Last of the nine variants, reached only when types one to eight rejected the value and the
     * ninth accepted it.
     */
    private void readToken9(String value)
        throws SAXException
    {
        try {
            statusQueryResult.token = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleReadError(e);
        }
    }

}
