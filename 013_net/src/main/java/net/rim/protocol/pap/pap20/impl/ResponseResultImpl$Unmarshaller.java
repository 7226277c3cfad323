/*
 * Reads a response-result element into a ResponseResultImpl, storing its code and desc attribute
 * values on the fields of the object passed in. One integer state drives the event handlers: 0
 * waits for the element, 1 to 7 consume code and then the optional desc, and 8 marks the element
 * finished. Attributes arrive either as enterAttribute, handleText and leaveAttribute sequences or
 * are pulled from the pushed attribute set with getAttribute and eatAttribute. Because of this,
 * most handlers repeat the same draining steps for states 1 and 4. Events that no state accepts go
 * to the base class.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResponseResultImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object whose code and desc fields get filled; owner() hands it back to the runtime.
     */
    private final ResponseResultImpl resultImpl;

    public Object owner() {
        return resultImpl;
    }

    public ResponseResultImpl$Unmarshaller(ResponseResultImpl resultImpl, UnmarshallingContext context) {
        super(context, "---------");
        this.resultImpl = resultImpl;
    }

    /**
     * Lets a caller resume mid-element; for example, startState 4 skips straight to looking for
     * desc.
     */
    protected ResponseResultImpl$Unmarshaller(ResponseResultImpl resultImpl, UnmarshallingContext context, int startState) {
        this(resultImpl, context);
        state = startState;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        attIdx = -1;
        // The loop lets a case change state and continue, re-dispatching the same event under the
        // new state; a break leaves the switch and passes the event to the base class once.
        while ( true ) {
        switch (state) {
            case (0) :
            {
                if (("response-result" == ___local)&&("" == ___uri)) {
                    // The attributes pushed here are popped in leaveElement at state 7, so the
                    // attribute set stays available through states 1 to 7.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return ;
                } else {
                    break;
                }
            }
            case (1) :
            {
                // A child element starting in state 1 means code was not delivered as separate
                // attribute events, so it is taken from the pushed set; if it is absent, the event
                // goes to the base class.
                attIdx = context.getAttribute("", "code");
                if (attIdx >= 0) {
                    setCode(context.eatAttribute(attIdx));
                    state = 4;
                    continue;
                } else {
                    break;
                }
            }
            case (4) :
            {
                // desc is optional, so the state moves to 7 with or without it; 7 has no case
                // here, so the child element then goes to the base class.
                attIdx = context.getAttribute("", "desc");
                if (attIdx >= 0) {
                    setDesc(context.eatAttribute(attIdx));
                    state = 7;
                    continue;
                } else {
                    state = 7;
                    continue;
                }
            }
            case (8) :
            {
                // state 8: the response-result element has been read completely
                enterUnhandledElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
        break;
        }
    }

    /**
     * WhiteSpaceProcessor.replace turns tabs, carriage returns and line feeds into spaces.
     * Failures go to reportError instead of propagating, leaving the field unchanged.
     */
    private void setCode(String value)
        throws SAXException
    {
        try {
            resultImpl.code = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Same handling as setCode, applied to desc.
     */
    private void setDesc(String value)
        throws SAXException
    {
        try {
            resultImpl.desc = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            reportError(e);
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        attIdx = -1;
        while ( true ) {
        switch (state) {
            case (1) :
            {
                // An element end in state 1 or 4 drains pending code and desc from the pushed set
                // before state 7 checks the closing tag; for example, an empty response-result
                // with code="1000" goes 1 to 4 to 7 to 8 in one call.
                attIdx = context.getAttribute("", "code");
                if (attIdx >= 0) {
                    setCode(context.eatAttribute(attIdx));
                    state = 4;
                    continue;
                } else {
                    break;
                }
            }
            case (4) :
            {
                attIdx = context.getAttribute("", "desc");
                if (attIdx >= 0) {
                    setDesc(context.eatAttribute(attIdx));
                    state = 7;
                    continue;
                } else {
                    state = 7;
                    continue;
                }
            }
            case (7) :
            {
                // Only the closing response-result tag ends the element; any other end tag in
                // state 7 goes to the base class.
                if (("response-result" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 8;
                    return ;
                } else {
                    break;
                }
            }
            case (8) :
            {
                leaveUnhandledElement(___uri, ___local, ___qname);
                return ;
            }
        }
        super.leaveElement(___uri, ___local, ___qname);
        break;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while ( true ) {
        switch (state) {
            case (1) :
            {
                // An explicit code attribute event moves to 2, where handleText stores its value
                // and moves to 3; leaveAttribute in 3 then advances to 4.
                if (("code" == ___local)&&("" == ___uri)) {
                    state = 2;
                    return ;
                } else {
                    break;
                }
            }
            case (4) :
            {
                if (("desc" == ___local)&&("" == ___uri)) {
                    state = 5;
                    return ;
                } else {
                    // Any attribute other than desc in state 4 means desc is absent; moving to 7
                    // and retrying passes the event to the base class, since 7 has no case here.
                    state = 7;
                    continue;
                }
            }
            case (8) :
            {
                enterUnhandledAttribute(___uri, ___local, ___qname);
                return ;
            }
        }
        super.enterAttribute(___uri, ___local, ___qname);
        break;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        attIdx = -1;
        while ( true ) {
        switch (state) {
            case (1) :
            {
                // Leaving an attribute while still in state 1 or 4 first pulls code and desc from
                // the pushed set, as leaveElement does.
                attIdx = context.getAttribute("", "code");
                if (attIdx >= 0) {
                    setCode(context.eatAttribute(attIdx));
                    state = 4;
                    continue;
                } else {
                    break;
                }
            }
            case (3) :
            {
                // Closes the code attribute only when the end event names code; a mismatched name
                // goes to the base class.
                if (("code" == ___local)&&("" == ___uri)) {
                    state = 4;
                    return ;
                } else {
                    break;
                }
            }
            case (4) :
            {
                attIdx = context.getAttribute("", "desc");
                if (attIdx >= 0) {
                    setDesc(context.eatAttribute(attIdx));
                    state = 7;
                    continue;
                } else {
                    state = 7;
                    continue;
                }
            }
            case (6) :
            {
                if (("desc" == ___local)&&("" == ___uri)) {
                    state = 7;
                    return ;
                } else {
                    break;
                }
            }
            case (8) :
            {
                leaveUnhandledAttribute(___uri, ___local, ___qname);
                return ;
            }
        }
        super.leaveAttribute(___uri, ___local, ___qname);
        break;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        int attIdx;
        try {
            attIdx = -1;
            while ( true ) {
            switch (state) {
                case (1) :
                {
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        setCode(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    } else {
                        // Text in state 1 with no code attribute is ignored rather than sent on;
                        // text in a state with no case, such as 7, is likewise dropped by the
                        // return after the switch.
                        return ;
                    }
                }
                case (2) :
                {
                    // The raw text is the attribute value, and setCode normalises its whitespace.
                    setCode(value);
                    state = 3;
                    return ;
                }
                case (4) :
                {
                    attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        setDesc(context.eatAttribute(attIdx));
                        state = 7;
                        continue;
                    } else {
                        state = 7;
                        continue;
                    }
                }
                case (5) :
                {
                    setDesc(value);
                    state = 6;
                    return ;
                }
                case (8) :
                {
                    handleUnhandledText(value);
                    return ;
                }
            }
            return ;
            }
        } catch (RuntimeException e) {
            // A RuntimeException raised while handling text is reported together with the
            // offending value instead of being thrown.
            reportTextError(value, e);
        }
    }
}
