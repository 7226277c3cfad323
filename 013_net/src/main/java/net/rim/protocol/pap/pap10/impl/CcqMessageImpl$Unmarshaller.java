/*
 * Fills a CcqMessageImpl from the XML events an UnmarshallingContext feeds it, using one integer
 * state shared by all event methods. State 0 waits for the ccq-message start tag. States 1 and 4
 * take the optional query-id and app-id attributes from the attribute set pushed at that tag.
 * State 7 waits for the address child, and state 8 closes the element. Attributes that arrive as
 * separate attribute events pass through states 2–3 and 5–6 instead. State 9 hands any further
 * events back to the parent handler, and any event that no state accepts goes to the superclass.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that reads a ccq-message element: its query-id and app-id
 * attributes, followed by an address child element.
 */
public class CcqMessageImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * Every parsed value is written straight into fields of the message given here, so the caller
     * sees results without a separate build step.
     */
    public CcqMessageImpl$Unmarshaller(CcqMessageImpl message, UnmarshallingContext context) {
        super(context, "----------");
        this.message = message;
    }

    /**
     * Lets the handler start partway through. For example, startState 7 skips attribute handling
     * and waits for the address child.
     */
    protected CcqMessageImpl$Unmarshaller(CcqMessageImpl message, UnmarshallingContext context, int startState) {
        this(message, context);
        state = startState;
    }

    public Object owner() {
        return message;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  0 :
                    // Names are compared by reference, so a match depends on the context passing
                    // interned strings.
                    if ((("ccq-message" == ___local)&&("" == ___uri))) {
                        // States 1 and 4 read these pushed attributes, and state 8 pops them at
                        // the matching end tag.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // A missing query-id is not an error. The continue re-runs the switch on this
                    // same event. For example, after <ccq-message query-id="q" app-id="a">, the
                    // address start tag finds state 1, moves to 4, then to 7, and is only then
                    // accepted as the child.
                    attIdx = context.getAttribute("", "query-id");
                    if (attIdx >= 0) {
                        parseQueryId(context.eatAttribute(attIdx));
                        state = 4;
                    } else {
                        state = 4;
                    }
                    continue;
                case  4 :
                    attIdx = context.getAttribute("", "app-id");
                    if (attIdx >= 0) {
                        parseAppId(context.eatAttribute(attIdx));
                        state = 7;
                    } else {
                        state = 7;
                    }
                    continue;
                case  7 :
                    if ((("address" == ___local)&&("" == ___uri))) {
                        // The spawned AddressImpl handler parses the whole address element, and
                        // control comes back here in state 8.
                        message.address = ((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 8, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    break;
                case  9 :
                    // The message is complete, so this event belongs to the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    private void parseAppId(String value)
        throws SAXException
    {
        try {
            // The replace rule turns each tab, carriage return and line feed into a space, so
            // "a\tb" becomes "a b". Parse failures are routed to handleParseError rather than
            // thrown directly.
            message.appId = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseError(e);
        }
    }

    private void parseQueryId(String value)
        throws SAXException
    {
        try {
            message.queryId = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseError(e);
        }
    }

    /**
     * States 1 and 4 drain any unread attributes first. An end tag that then reaches state 7, with
     * no address seen, matches no case and goes to the superclass.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  1 :
                    attIdx = context.getAttribute("", "query-id");
                    if (attIdx >= 0) {
                        parseQueryId(context.eatAttribute(attIdx));
                        state = 4;
                    } else {
                        state = 4;
                    }
                    continue;
                case  4 :
                    attIdx = context.getAttribute("", "app-id");
                    if (attIdx >= 0) {
                        parseAppId(context.eatAttribute(attIdx));
                        state = 7;
                    } else {
                        state = 7;
                    }
                    continue;
                case  8 :
                    // Popping here balances the push made at the start tag.
                    if ((("ccq-message" == ___local)&&("" == ___uri))) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  9 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * Used when the context delivers attributes as events. A name other than query-id falls
     * through so the same event is tested against app-id. A name matching neither ends in state 7,
     * which has no case here, so the event goes to the superclass.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  1 :
                    if ((("query-id" == ___local)&&("" == ___uri))) {
                        state = 2;
                        return ;
                    } else {
                        state = 4;
                    }
                    continue;
                case  4 :
                    if ((("app-id" == ___local)&&("" == ___uri))) {
                        state = 5;
                        return ;
                    } else {
                        state = 7;
                    }
                    continue;
                case  9 :
                    enterUnknownAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                // State 3 is reached only after handleText stored the query-id value. Closing that
                // attribute resumes at 4 to look for app-id.
                case  3 :
                    if ((("query-id" == ___local)&&("" == ___uri))) {
                        state = 4;
                        return ;
                    }
                    break;
                case  6 :
                    if ((("app-id" == ___local)&&("" == ___uri))) {
                        state = 7;
                        return ;
                    }
                    break;
                case  4 :
                    attIdx = context.getAttribute("", "app-id");
                    if (attIdx >= 0) {
                        parseAppId(context.eatAttribute(attIdx));
                        state = 7;
                    } else {
                        state = 7;
                    }
                    continue;
                case  1 :
                    attIdx = context.getAttribute("", "query-id");
                    if (attIdx >= 0) {
                        parseQueryId(context.eatAttribute(attIdx));
                        state = 4;
                    } else {
                        state = 4;
                    }
                    continue;
                case  9 :
                    leaveUnknownAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * States 2 and 5 take the value of an attribute opened by enterAttribute. States 1 and 4
     * behave as in the other event methods.
     */
    public void handleText(String text)
        throws SAXException
    {
        int attIdx;
        try {
            while (true) {
                switch (state) {
                    case  2 :
                        parseQueryId(text);
                        state = 3;
                        return ;
                    case  1 :
                        attIdx = context.getAttribute("", "query-id");
                        if (attIdx >= 0) {
                            parseQueryId(context.eatAttribute(attIdx));
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    case  5 :
                        parseAppId(text);
                        state = 6;
                        return ;
                    case  4 :
                        attIdx = context.getAttribute("", "app-id");
                        if (attIdx >= 0) {
                            parseAppId(context.eatAttribute(attIdx));
                            state = 7;
                        } else {
                            state = 7;
                        }
                        continue;
                    case  9 :
                        handleUnknownText(text);
                        return ;
                    // Text in any other state, such as whitespace around the address child, is
                    // dropped.
                    default:
                        return ;
                }
            }
        } catch (RuntimeException e) {
            // Runtime errors from parsing text are reported together with the offending text.
            handleUnexpectedTextException(text, e);
        }
    }

    /**
     * The object being filled, returned by owner().
     */
    private final CcqMessageImpl message;

}
