/*
 * Fills a ResultnotificationResponseImpl from parsing events by walking a numbered state, held in
 * the inherited state field, through the element's parts in a fixed order. The opening
 * resultnotification-response tag moves the state from 0 to 1. Then code, push-id and the optional
 * desc are each taken either from the pushed attribute set or from separate attribute events
 * carrying text. An address child is then handed to a spawned child handler, and the closing tag
 * leads to state 12. All five event methods switch on this same state; in state 12 every event
 * goes back to the parent, and events that fit no state go to the superclass handlers.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResultnotificationResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl {


    /**
     * Binds the handler to the object it fills and to the shared context that holds the pushed
     * attributes.
     */
    public ResultnotificationResponseImpl$Unmarshaller(ResultnotificationResponseImpl obj, UnmarshallingContext context) {
        super(context, "-------------");
        impl = obj;
    }

    /**
     * Lets a caller resume partway through the element by overriding the state after the normal
     * setup; for example, starting at 10 reads only the address child.
     */
    protected ResultnotificationResponseImpl$Unmarshaller(ResultnotificationResponseImpl obj, UnmarshallingContext context, int state) {
        this(obj, context);
        this.state = state;
    }

    public Object owner() {
        return impl;
    }

    /**
     * States 1, 4 and 7 do not consume the tag. They first pull their attribute from the pushed
     * set and loop with continue, so one call can pass 1, 4, 7 and 10 before the address tag is
     * matched.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                // The element is already closed, so the tag belongs to the parent and control is
                // reverted to it.
                case  12 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                // desc is optional: with or without it the state moves to 10, so a missing desc
                // never stops the parse.
                case  7 :
                    attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        setDescription(context.eatAttribute(attIdx));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                case  0 :
                    // Names are compared with ==, so they match only when the parser hands over
                    // the same string instances as these literals.
                    if ("resultnotification-response" == ___local) {
                        if ("" == ___uri) {
                            // Pushing the attributes lets states 1, 4 and 7 look them up and eat
                            // them; they are popped again at the closing tag.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                    }
                    break;
                case  10 :
                    if ("address" == ___local) {
                        if ("" == ___uri) {
                            // The AddressImpl class is loaded on first use and cached in a static
                            // field. The child handler parses the address, and 11 is given as the
                            // state to continue in, where the closing tag is awaited.
                            impl._address = ((AddressImpl) spawnChildFromEnterElement((ResultnotificationResponseImpl.addressImplClass == null)?(ResultnotificationResponseImpl.addressImplClass = ResultnotificationResponseImpl.loadClass("net.rim.protocol.pap.pap10.impl.AddressImpl")):ResultnotificationResponseImpl.addressImplClass, 11, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                    }
                    break;
                // push-id is required here: with no such attribute the loop breaks and the tag
                // falls through to the superclass handler.
                case  4 :
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        setPushId(context.eatAttribute(attIdx));
                        state = 7;
                        continue;
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        setCode(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    break;
            }
            // Reached only through break, when the current state cannot accept this tag.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    /**
     * Each setter normalises whitespace with the JAXB replace rule, turning tab, carriage return
     * and line feed into spaces, so "a\tb" is stored as "a b". Any exception goes to
     * handleException.
     */
    private void setPushId(String value) throws SAXException {
        try {
            impl.pushId = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void setDescription(String value) throws SAXException {
        try {
            impl.description = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void setCode(String value) throws SAXException {
        try {
            impl.code = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Attribute states are drained first, as in enterElement, and only state 11 accepts the
     * element's own end tag.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  12 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  11 :
                    if ("resultnotification-response" == ___local) {
                        if ("" == ___uri) {
                            // Pops the attribute set pushed on entry, keeping the context's stack
                            // balanced before state 12 hands events to the parent.
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                    }
                    break;
                case  7 :
                    attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        setDescription(context.eatAttribute(attIdx));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                case  4 :
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        setPushId(context.eatAttribute(attIdx));
                        state = 7;
                        continue;
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        setCode(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * Handles attributes delivered as separate events: code, push-id and desc move to 2, 5 and 8,
     * where handleText reads the value.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  12 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  7 :
                    if ("desc" == ___local) {
                        if ("" == ___uri) {
                            state = 8;
                            return ;
                        }
                    }
                    // Any other attribute in state 7 means desc is absent, so the state moves to
                    // 10 and the event is re-dispatched.
                    state = 10;
                    continue;
                case  4 :
                    if ("push-id" == ___local) {
                        if ("" == ___uri) {
                            state = 5;
                            return ;
                        }
                    }
                    break;
                case  1 :
                    if ("code" == ___local) {
                        if ("" == ___uri) {
                            state = 2;
                            return ;
                        }
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * States 3, 6 and 9 follow the values of code, push-id and desc, and the matching attribute
     * end advances them to 4, 7 and 10.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  12 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  9 :
                    if ("desc" == ___local) {
                        if ("" == ___uri) {
                            state = 10;
                            return ;
                        }
                    }
                    break;
                case  7 :
                    attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        setDescription(context.eatAttribute(attIdx));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                case  4 :
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        setPushId(context.eatAttribute(attIdx));
                        state = 7;
                        continue;
                    }
                    break;
                case  3 :
                    if ("code" == ___local) {
                        if ("" == ___uri) {
                            state = 4;
                            return ;
                        }
                    }
                    break;
                case  6 :
                    if ("push-id" == ___local) {
                        if ("" == ___uri) {
                            state = 7;
                            return ;
                        }
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        setCode(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * In states 2, 5 and 8 the text is an attribute value; in states 1, 4 and 7 it first drives
     * the pushed-attribute steps forward.
     */
    public void handleText(String value)
        throws SAXException
    {
        int attIdx;
        do {
            try {
                switch (state) {
                    case  12 :
                        handleTextDefault(value);
                        return ;
                    case  1 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            setCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue;
                        }
                        // With no code attribute pushed, the text is dropped and the state stays
                        // at 1.
                        return ;
                    case  4 :
                        attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            setPushId(context.eatAttribute(attIdx));
                            state = 7;
                            continue;
                        }
                        return ;
                    case  7 :
                        attIdx = context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            setDescription(context.eatAttribute(attIdx));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    // Value of a code attribute given by events; setCode stores it and state 3
                    // waits for leaveAttribute.
                    case  2 :
                        setCode(value);
                        state = 3;
                        return ;
                    case  5 :
                        setPushId(value);
                        state = 6;
                        return ;
                    case  8 :
                        setDescription(value);
                        state = 9;
                        return ;
                    // Text in any other state, such as whitespace between elements, is ignored.
                    default:
                        return ;
                }
            } catch (RuntimeException runtimecauses) {
                handleTextError(value, runtimecauses);
                break;
            }
        } while (true);
    }

    /**
     * The object being filled; the setters and the address step write its fields directly.
     */
    private final ResultnotificationResponseImpl impl;

}
