/*
 * Unmarshals a badmessage-response element into the fields of one BadmessageResponseImpl, driven
 * by SAX-style callbacks and the shared UnmarshallingContext. The inherited state field moves from
 * 0 to 1 on the start tag. It then passes through the code attribute (1 to 4),
 * bad-message-fragment (4 to 7) and desc (7 to 10), and reaches 11 on the end tag, after which
 * every callback hands control back to the parent handler. Each attribute arrives either from the
 * attribute set pushed on entry, eaten by index, or as an enterAttribute, handleText,
 * leaveAttribute triple. Only a missing code stops progress; the other two attributes are skipped
 * by default transitions.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Each callback runs a do-switch loop in which continue outer re-enters the switch with the
 * updated state, so one event can pass through several states before it is accepted or rejected.
 */
public class BadmessageResponseImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {


    /**
     * Binds the handler to the object it fills, which owner() returns.
     */
    public BadmessageResponseImpl$Unmarshaller(BadmessageResponseImpl badMessageResponseImpl, UnmarshallingContext context) {
        super(context, "------------" );
        this.badMessageResponseImpl = badMessageResponseImpl;
    }

    /**
     * Overrides the state set by the other constructor so parsing can resume part way through the
     * element; for example, startState 4 skips the code attribute and next looks for
     * bad-message-fragment.
     */
    protected BadmessageResponseImpl$Unmarshaller(BadmessageResponseImpl badMessageResponseImpl, UnmarshallingContext context, int startState) {
        this(badMessageResponseImpl, context);
        state = startState;
    }

    public Object owner() {
        return badMessageResponseImpl;
    }


    /**
     * Nested start tags are not accepted here. States 1, 4 and 7 first drain any pending
     * attributes from the context. For example, a start tag seen in state 4 with only desc pushed
     * ends in state 10 and is then passed to the superclass.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        outer:
        do      // this loop is used for internal transition.
        switch(state) {
        case 7:
            if( (attIdx = context.getAttribute("", "desc"))>=0 ) {
                storeDesc(context.eatAttribute(attIdx));
                state = 10; continue outer;
            }
            // otherwise, take default action.
            state = 10; continue outer;
        // code is the only attribute with no default transition: if it is missing, the state stays
        // 1 and the event goes to the superclass.
        case 1:
            if( (attIdx = context.getAttribute("", "code"))>=0 ) {
                storeCode(context.eatAttribute(attIdx));
                state = 4; continue outer;
            }
            // otherwise, take default action.
            break outer;
        case 4:
            if( (attIdx = context.getAttribute("", "bad-message-fragment"))>=0 ) {
                storeBadMessageFragment(context.eatAttribute(attIdx));
                state = 7; continue outer;
            }
            // otherwise, take default action.
            state = 7; continue outer;
        // Once the end tag has been consumed, every further event belongs to the enclosing
        // element.
        case 11:
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
        case 0:
            // Strings are compared by reference, so a match needs the caller to pass interned
            // names equal to these literals, with the empty namespace. Pushing the attributes lets
            // later states eat them by index.
            if( ("badmessage-response" == ___local)&&("" == ___uri) ) {
                context.pushAttributes(__atts, false);
                state = 1;
                return;
            }
            break outer;
        default:
            break outer;
        } while(true);
        // Reached only through break outer, for events that no state above accepts.
        super.enterElement(___uri,___local,___qname, __atts);
    }

    /**
     * Each store method applies the XML Schema replace rule, turning tab, carriage return and line
     * feed into spaces. It writes the field directly and routes any exception to
     * handleGenericException.
     */
    private void storeCode(String $value)
        throws SAXException
    {
        try {
            badMessageResponseImpl.code = WhiteSpaceProcessor.replace($value);
        } catch( Exception e ) {
            handleGenericException( e );
        }
    }

    private void storeDesc(String $value)
        throws SAXException
    {
        try {
            badMessageResponseImpl.desc = WhiteSpaceProcessor.replace($value);
        } catch( Exception e ) {
            handleGenericException( e );
        }
    }

    private void storeBadMessageFragment(String $value)
        throws SAXException
    {
        try {
            badMessageResponseImpl.badMessageFragment = WhiteSpaceProcessor.replace($value);
        } catch( Exception e ) {
            handleGenericException( e );
        }
    }

    /**
     * Drains attributes the same way as enterElement. State 10 accepts only the matching end tag
     * and pops the attributes pushed in state 0, so the context's stack stays balanced.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        outer:
        do      // this loop is used for internal transition.
        switch(state) {
        case 7:
            if( (attIdx = context.getAttribute("", "desc"))>=0 ) {
                storeDesc(context.eatAttribute(attIdx));
                state = 10; continue outer;
            }
            // otherwise, take default action.
            state = 10; continue outer;
        case 1:
            if( (attIdx = context.getAttribute("", "code"))>=0 ) {
                storeCode(context.eatAttribute(attIdx));
                state = 4; continue outer;
            }
            // otherwise, take default action.
            break outer;
        case 4:
            if( (attIdx = context.getAttribute("", "bad-message-fragment"))>=0 ) {
                storeBadMessageFragment(context.eatAttribute(attIdx));
                state = 7; continue outer;
            }
            // otherwise, take default action.
            state = 7; continue outer;
        case 10:
            if( ("badmessage-response" == ___local)&&("" == ___uri) ) {
                context.popAttributes();
                state = 11;
                return;
            }
            break outer;
        case 11:
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return;
        default:
            break outer;
        } while(true);
        super.leaveElement(___uri,___local,___qname);
    }

    /**
     * Explicit attribute events: a matching name moves to the state that waits for the value text
     * (2, 5 or 8). A non-matching name in state 4 or 7 skips that optional attribute and retries
     * in the next state, so a desc seen in state 4 moves to 7 and then to 8.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        outer:
        do
        switch(state) {
        case 4:
            if( ("bad-message-fragment" == ___local)&&("" == ___uri) ) {
                state = 5;
                return;
            }
            // otherwise, take default action.
            state = 7; continue outer;
        case 7:
            if( ("desc" == ___local)&&("" == ___uri) ) {
                state = 8;
                return;
            }
            // otherwise, take default action.
            state = 10; continue outer;
        case 11:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;
        case 1:
            if( ("code" == ___local)&&("" == ___uri) ) {
                state = 2;
                return;
            }
            break outer;
        default:
            break outer;
        } while(true);
        super.enterAttribute(___uri, ___local, ___qname);
    }

    /**
     * Closes an explicit attribute: states 3, 6 and 9 require the same name that opened it and
     * then advance to 4, 7 or 10.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        outer:
        do      // this loop is used for internal transition.
        switch(state) {
        case 6:
            if( ("bad-message-fragment" == ___local)&&("" == ___uri) ) {
                state = 7;
                return;
            }
            break outer;
        case 4:
            if( (attIdx = context.getAttribute("", "bad-message-fragment"))>=0 ) {
                storeBadMessageFragment(context.eatAttribute(attIdx));
                state = 7; continue outer;
            }
            // otherwise, take default action.
            state = 7; continue outer;
        case 3:
            if( ("code" == ___local)&&("" == ___uri) ) {
                state = 4;
                return;
            }
            break outer;
        case 9:
            if( ("desc" == ___local)&&("" == ___uri) ) {
                state = 10;
                return;
            }
            break outer;
        case 1:
            if( (attIdx = context.getAttribute("", "code"))>=0 ) {
                storeCode(context.eatAttribute(attIdx));
                state = 4; continue outer;
            }
            // otherwise, take default action.
            break outer;
        case 7:
            if( (attIdx = context.getAttribute("", "desc"))>=0 ) {
                storeDesc(context.eatAttribute(attIdx));
                state = 10; continue outer;
            }
            // otherwise, take default action.
            state = 10; continue outer;
        case 11:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;
        default:
            break outer;
        } while(true);
        super.leaveAttribute(___uri,___local,___qname);
    }

    /**
     * Text events carry attribute values: states 2, 5 and 8 store the text and move to 3, 6 and 9
     * to wait for leaveAttribute. Text arriving in other states is dropped after any pending
     * attributes are drained.
     */
    public void handleText(String s)
        throws SAXException
    {
        try {
            outer:
            do
            switch(state) {
            case 7:
                {
                int attIdx;
                    if( (attIdx = context.getAttribute("", "desc"))>=0 ) {
                        storeDesc(context.eatAttribute(attIdx));
                        state = 10; continue outer;
                    }
                // otherwise, take default action.
                state = 10; continue outer;
                }
            case 4:
                {
                int attIdx;
                    if( (attIdx = context.getAttribute("", "bad-message-fragment"))>=0 ) {
                        storeBadMessageFragment(context.eatAttribute(attIdx));
                        state = 7; continue outer;
                    }
                // otherwise, take default action.
                state = 7; continue outer;
                }
            // Unlike the element callbacks, a missing code here leaves the state at 1 and ignores
            // the text instead of calling the superclass.
            case 1:
                {
                int attIdx;
                    if( (attIdx = context.getAttribute("", "code"))>=0 ) {
                        storeCode(context.eatAttribute(attIdx));
                        state = 4; continue outer;
                    }
                }
                return;
            case 2:
                storeCode(s);
                state = 3;
                return;
            case 5:
                storeBadMessageFragment(s);
                state = 6;
                return;
            case 8:
                storeDesc(s);
                state = 9;
                return;
            case 11:
                revertToParentFromText(s);
                return;
            default:
                return;
            } while(true);
        } catch( RuntimeException e ) {
            // Any RuntimeException raised while the text is routed is passed along with the text
            // itself.
            handleUnexpectedTextException(s, e);
        }
    }

    /**
     * The single object this handler fills.
     */
    private final BadmessageResponseImpl badMessageResponseImpl;
}
