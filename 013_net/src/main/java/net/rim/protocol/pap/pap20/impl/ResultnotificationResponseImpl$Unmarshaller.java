/*
 * Fills a ResultnotificationResponseImpl from the SAX events of one resultnotification-response
 * element, using the integer state inherited from the base handler. Each event method switches on
 * that state: a matching case updates the target and either returns or uses continue to re-run the
 * same event in the new state, and a non-matching case hands the event to the base class. The
 * attributes code, push-id and desc may arrive either in the element's pushed attribute set or as
 * separate attribute and text events, and both routes store them through the same read methods. A
 * required address child then goes to a spawned AddressImpl handler, and state 12 sends anything
 * after the element's end to the unknown-content handlers.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * State machine for <resultnotification-response>. Names are compared by
 * identity because the unmarshalling context hands out interned strings.
 */
public class ResultnotificationResponseImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{


    public ResultnotificationResponseImpl$Unmarshaller(ResultnotificationResponseImpl target, UnmarshallingContext context) {
        super(context, "-------------");
        _ResultnotificationResponse = target;
    }

    /**
     * Lets a caller resume parsing mid-element; state is assigned after this(...) so the chained
     * constructor cannot overwrite it.
     */
    protected ResultnotificationResponseImpl$Unmarshaller(ResultnotificationResponseImpl target, UnmarshallingContext context, int state) {
        this(target, context);
        this.state = state;
    }

    /**
     * Returns the object this handler fills, not a copy.
     */
    public Object owner() {
        return _ResultnotificationResponse;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        // Worked trace for <resultnotification-response code="a" push-id="b"><address/></...>: the
        // start tag moves 0 to 1, then the address start tag in state 1 reads code (to 4), reads
        // push-id (to 7), finds no desc (to 10), and finally spawns the address handler, all in
        // one call.
        while (true) {
            switch (state) {
                case 0:
                    if (("resultnotification-response" == ___local) && ("" == ___uri)) {
                        // Keeps the element's attributes on the context so that later states can
                        // find and consume them with getAttribute and eatAttribute.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    // Attributes are not read when the start tag arrives but on the next event, in
                    // the order code, push-id, desc; eatAttribute removes each one so it is not
                    // handled twice.
                    if (((attIdx = context.getAttribute("", "code")) >= 0)) {
                        readCode(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    break;
                case 4:
                    if (((attIdx = context.getAttribute("", "push-id")) >= 0)) {
                        readPushId(context.eatAttribute(attIdx));
                        state = 7;
                        continue;
                    }
                    break;
                // desc is optional, so both branches reach state 10 and continue re-dispatches the
                // same event there.
                case 7:
                    if (((attIdx = context.getAttribute("", "desc")) >= 0)) {
                        readDesc(context.eatAttribute(attIdx));
                        state = 10;
                    } else {
                        state = 10;
                    }
                    continue;
                case 10:
                    if (("address" == ___local) && ("" == ___uri)) {
                        // Passes 11, the state whose leaveElement case closes this element,
                        // together with this event, so the AddressImpl handler starts from the
                        // address start tag itself.
                        _ResultnotificationResponse.address = ((AddressImpl) spawnChild(AddressImpl.class, 11, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    break;
                // After the element has closed, any further elements go to the unknown-element
                // handler rather than the base class.
                case 12:
                    enterUnknownElement(___uri, ___local, ___qname, __atts);
                    return;
                default:
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return;
        }
    }

    /**
     * An end tag in states 1, 4 or 7 first drains any pending attributes; if the state then lands
     * on 10 with no address seen, no case matches and the event falls through to the base class.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case 1:
                    if (((attIdx = context.getAttribute("", "code")) >= 0)) {
                        readCode(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    break;
                case 4:
                    if (((attIdx = context.getAttribute("", "push-id")) >= 0)) {
                        readPushId(context.eatAttribute(attIdx));
                        state = 7;
                        continue;
                    }
                    break;
                case 7:
                    if (((attIdx = context.getAttribute("", "desc")) >= 0)) {
                        readDesc(context.eatAttribute(attIdx));
                        state = 10;
                    } else {
                        state = 10;
                    }
                    continue;
                // Only the matching end tag pops the attribute set pushed in state 0, which keeps
                // the context's attribute stack balanced.
                case 11:
                    if (("resultnotification-response" == ___local) && ("" == ___uri)) {
                        context.popAttributes();
                        state = 12;
                        return;
                    }
                    break;
                case 12:
                    leaveUnknownElement(___uri, ___local, ___qname);
                    return;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * Handles attributes that arrive as events instead of in the pushed set; each match moves to
     * the state in which handleText stores the value (2, 5 or 8).
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case 1:
                    if (("code" == ___local) && ("" == ___uri)) {
                        state = 2;
                        return;
                    }
                    break;
                case 4:
                    if (("push-id" == ___local) && ("" == ___uri)) {
                        state = 5;
                        return;
                    }
                    break;
                case 7:
                    if (("desc" == ___local) && ("" == ___uri)) {
                        state = 8;
                        return;
                    }
                    // Any attribute other than desc in state 7 means desc is absent, so the event
                    // is re-dispatched in state 10, where no case matches and the base class
                    // receives it.
                    state = 10;
                    continue;
                case 12:
                    enterUnknownAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * States 3, 6 and 9 wait for the end of the attribute whose value was just stored and then
     * move on to the next expected attribute (4, 7 or 10).
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case 1:
                    if (((attIdx = context.getAttribute("", "code")) >= 0)) {
                        readCode(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    break;
                case 3:
                    if (("code" == ___local) && ("" == ___uri)) {
                        state = 4;
                        return;
                    }
                    break;
                case 4:
                    if (((attIdx = context.getAttribute("", "push-id")) >= 0)) {
                        readPushId(context.eatAttribute(attIdx));
                        state = 7;
                        continue;
                    }
                    break;
                case 6:
                    if (("push-id" == ___local) && ("" == ___uri)) {
                        state = 7;
                        return;
                    }
                    break;
                case 7:
                    if (((attIdx = context.getAttribute("", "desc")) >= 0)) {
                        readDesc(context.eatAttribute(attIdx));
                        state = 10;
                    } else {
                        state = 10;
                    }
                    continue;
                case 9:
                    if (("desc" == ___local) && ("" == ___uri)) {
                        state = 10;
                        return;
                    }
                    break;
                case 12:
                    leaveUnknownAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * Text in states 2, 5 and 8 is an attribute value delivered as an event; in states 1, 4 and 7
     * it first triggers the same pending-attribute reads as the other event methods.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            int attIdx;
            while (true) {
                switch (state) {
                    case 1:
                        if (((attIdx = context.getAttribute("", "code")) >= 0)) {
                            readCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue;
                        }
                        // With no code attribute pending, the text is dropped without changing
                        // state.
                        return;
                    case 2:
                        readCode(value);
                        state = 3;
                        return;
                    case 4:
                        if (((attIdx = context.getAttribute("", "push-id")) >= 0)) {
                            readPushId(context.eatAttribute(attIdx));
                            state = 7;
                            continue;
                        }
                        return;
                    case 5:
                        readPushId(value);
                        state = 6;
                        return;
                    case 7:
                        if (((attIdx = context.getAttribute("", "desc")) >= 0)) {
                            readDesc(context.eatAttribute(attIdx));
                            state = 10;
                        } else {
                            state = 10;
                        }
                        continue;
                    case 8:
                        readDesc(value);
                        state = 9;
                        return;
                    case 12:
                        handleUnknownText(value);
                        return;
                    // Text in any other state, such as between child elements, is ignored.
                    default:
                        return;
                }
            }
        } catch (RuntimeException e) {
            // RuntimeExceptions from the reads or state moves are passed to the base class's
            // text-error handler together with the text that caused them.
            handleTextError(value, e);
        }
    }

    /**
     * Stores code after XML whitespace replacement, so each tab, carriage return and line feed
     * becomes a space; for example "x\ty" is stored as "x y". Exceptions go to handleException.
     */
    private void readCode(String value)
        throws SAXException
    {
        try {
            _ResultnotificationResponse.code = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Same whitespace replacement as readCode, stored in pushId.
     */
    private void readPushId(String value)
        throws SAXException
    {
        try {
            _ResultnotificationResponse.pushId = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Same whitespace replacement as readCode, stored in desc; desc is never called if the
     * attribute is absent, so the field keeps whatever value it already held.
     */
    private void readDesc(String value)
        throws SAXException
    {
        try {
            _ResultnotificationResponse.desc = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * The target being filled; fixed at construction and shared with the spawned address result
     * through its address field.
     */
    private final ResultnotificationResponseImpl _ResultnotificationResponse;
}
