/*
 * Runs a state machine that fills a BadmessageResponseImpl from SAX-style events for an
 * unqualified badmessage-response element. That element has a required code attribute and optional
 * bad-message-fragment and desc attributes. The inherited int state moves from 0 (waiting for the
 * element), through 1 to 9 (reading the three attributes in that fixed order), to 10 (waiting for
 * the end tag) and 11 (element finished). Attribute values come either from the set pushed by
 * enterElement or from separate enterAttribute, handleText and leaveAttribute events, and each
 * value is whitespace-normalized and written straight into the target's fields. Events a state
 * does not accept are handed to the superclass handler.
 */
package net.rim.protocol.pap.pap20.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

public class BadmessageResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * Keeps the target whose fields the setters write and leaves state as the superclass sets it,
     * while the overload below sets the state explicitly.
     */
    public BadmessageResponseImpl$Unmarshaller(BadmessageResponseImpl target, UnmarshallingContext context) {
        super(context, "------------");
        this.target = target;
    }

    /**
     * Lets a handler resume at a given state number, one of 0 to 11 as used in the switches,
     * instead of the initial one.
     */
    protected BadmessageResponseImpl$Unmarshaller(BadmessageResponseImpl target, UnmarshallingContext context, int state) {
        this(target, context);
        this.state = state;
    }

    /**
     * Returns the object being filled, the same instance the setters write into.
     */
    public java.lang.Object owner() {
        return target;
    }

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        int attIdx;
        // Loops so that one event can pass through several states: continue re-runs the switch
        // after a state change, while break leaves the loop and hands the event to the superclass.
        outer: do {
            switch (this.state) {
                case  1 :
                    // An element start in state 1 means code did not arrive as separate attribute
                    // events, so it is looked up in the pushed attribute set, and without it the
                    // event falls to the superclass.
                    attIdx = this.context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        this.setCode(this.context.eatAttribute(attIdx));
                        this.state = 4;
                        continue outer;
                    }
                    break;
                case  7 :
                    attIdx = this.context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        this.setDesc(this.context.eatAttribute(attIdx));
                        this.state = 10;
                        continue outer;
                    }
                    // desc is optional, so without it the machine still advances to 10 and
                    // re-dispatches the same event there.
                    this.state = 10;
                    continue outer;
                case  4 :
                    attIdx = this.context.getAttribute("", "bad-message-fragment");
                    if (attIdx >= 0) {
                        this.setBadMessageFragment(this.context.eatAttribute(attIdx));
                        this.state = 7;
                        continue outer;
                    }
                    this.state = 7;
                    continue outer;
                case  0 :
                    // Names are compared with ==, so a match depends on the context supplying
                    // interned strings; any other element start in state 0 goes to the superclass.
                    if (("badmessage-response" == ___local)&&("" == ___uri)) {
                        // Makes the element's attributes visible to the getAttribute lookups in
                        // states 1, 4 and 7, and leaveElement pops them again in state 10.
                        this.context.pushAttributes(__atts, false);
                        this.state = 1;
                        return;
                    }
                    break;
                case  11 :
                    // Once the element is complete, every further element start is forwarded to
                    // $Vzz rather than matched here.
                    this.$Vzz(___uri, ___local, ___qname, __atts);
                    return;
            }
            break;
        } while (true);
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    /**
     * Normalizes the value's whitespace with WhiteSpaceProcessor.replace and stores it in the
     * target's code field; any exception is passed to yYzz instead of propagating from here.
     */
    private void setCode(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            this.target.code = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            this.yYzz(e);
        }
    }

    /**
     * Same pattern as setCode, but for the badMessageFragment field.
     */
    private void setBadMessageFragment(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            this.target.badMessageFragment = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            this.yYzz(e);
        }
    }

    /**
     * Same pattern as setCode, but for the desc field.
     */
    private void setDesc(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            this.target.desc = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            this.yYzz(e);
        }
    }

    /**
     * For an empty element such as badmessage-response with code="A" and desc="B", this runs from
     * state 1: code is stored (state 4), no fragment is found (state 7), desc is stored (state
     * 10), then the name matches, the attributes are popped and the state becomes 11.
     */
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int attIdx;
        outer: do {
            switch (this.state) {
                case  4 :
                    attIdx = this.context.getAttribute("", "bad-message-fragment");
                    if (attIdx >= 0) {
                        this.setBadMessageFragment(this.context.eatAttribute(attIdx));
                        this.state = 7;
                        continue outer;
                    }
                    this.state = 7;
                    continue outer;
                case  10 :
                    if (("badmessage-response" == ___local)&&("" == ___uri)) {
                        // Balances the push done in enterElement, and the move to 11 keeps later
                        // end tags from reaching this pop again.
                        this.context.popAttributes();
                        this.state = 11;
                        return;
                    }
                    break;
                case  1 :
                    attIdx = this.context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        this.setCode(this.context.eatAttribute(attIdx));
                        this.state = 4;
                        continue outer;
                    }
                    break;
                case  7 :
                    attIdx = this.context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        this.setDesc(this.context.eatAttribute(attIdx));
                        this.state = 10;
                        continue outer;
                    }
                    this.state = 10;
                    continue outer;
                case  11 :
                    this.xVzz(___uri, ___local, ___qname);
                    return;
            }
            break;
        } while (true);
        super.leaveElement(___uri, ___local, ___qname);
    }

    /**
     * Handles attributes delivered as separate events: code, bad-message-fragment and desc move
     * their waiting states 1, 4 and 7 into text-reading states 2, 5 and 8.
     */
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        outer: do {
            switch (this.state) {
                case  7 :
                    if (("desc" == ___local)&&("" == ___uri)) {
                        this.state = 8;
                    } else {
                        // An unexpected name here skips the optional desc and retries the same
                        // event in state 10, which has no case and so reaches the superclass.
                        this.state = 10;
                        continue outer;
                    }
                    return;
                case  1 :
                    if (("code" == ___local)&&("" == ___uri)) {
                        this.state = 2;
                        return;
                    }
                    // In state 1 only code is accepted, because it is required, so any other
                    // attribute goes to the superclass.
                    break;
                case  11 :
                    this.Zyzz(___uri, ___local, ___qname);
                    return;
                case  4 :
                    if (("bad-message-fragment" == ___local)&&("" == ___uri)) {
                        this.state = 5;
                    } else {
                        // Skips the optional fragment and re-dispatches the attribute in state 7,
                        // where it may still match desc.
                        this.state = 7;
                        continue outer;
                    }
                    return;
            }
            break;
        } while (true);
        super.enterAttribute(___uri, ___local, ___qname);
    }

    /**
     * States 3, 6 and 9 close the attribute whose text was just read and move on to 4, 7 and 10,
     * while states 1, 4 and 7 fall back to the pushed attribute set as the other handlers do.
     */
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int attIdx;
        outer: do {
            switch (this.state) {
                case  11 :
                    this.Wyzz(___uri, ___local, ___qname);
                    return;
                case  3 :
                    if (("code" == ___local)&&("" == ___uri)) {
                        this.state = 4;
                        return;
                    }
                    break;
                case  1 :
                    attIdx = this.context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        this.setCode(this.context.eatAttribute(attIdx));
                        this.state = 4;
                        continue outer;
                    }
                    break;
                case  9 :
                    if (("desc" == ___local)&&("" == ___uri)) {
                        this.state = 10;
                        return;
                    }
                    break;
                case  7 :
                    attIdx = this.context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        this.setDesc(this.context.eatAttribute(attIdx));
                        this.state = 10;
                        continue outer;
                    }
                    this.state = 10;
                    continue outer;
                case  4 :
                    attIdx = this.context.getAttribute("", "bad-message-fragment");
                    if (attIdx >= 0) {
                        this.setBadMessageFragment(this.context.eatAttribute(attIdx));
                        this.state = 7;
                        continue outer;
                    }
                    this.state = 7;
                    continue outer;
                case  6 :
                    if (("bad-message-fragment" == ___local)&&("" == ___uri)) {
                        this.state = 7;
                        return;
                    }
                    break;
            }
            break;
        } while (true);
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    /**
     * Text in states 2, 5 and 8 is the value of the attribute just entered and is stored before
     * waiting in 3, 6 or 9 for its end. In states 1, 4 and 7 the text only triggers the
     * pushed-attribute lookup and is not stored itself. State 10 has no case, so text arriving
     * there is dropped without reaching the superclass.
     */
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            int attIdx;
            outer: do {
                switch (this.state) {
                    case  1 :
                        attIdx = this.context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            this.setCode(this.context.eatAttribute(attIdx));
                            this.state = 4;
                            continue outer;
                        }
                        break;
                    case  4 :
                        attIdx = this.context.getAttribute("", "bad-message-fragment");
                        if (attIdx >= 0) {
                            this.setBadMessageFragment(this.context.eatAttribute(attIdx));
                            this.state = 7;
                            continue outer;
                        }
                        this.state = 7;
                        continue outer;
                    case  7 :
                        attIdx = this.context.getAttribute("", "desc");
                        if (attIdx >= 0) {
                            this.setDesc(this.context.eatAttribute(attIdx));
                            this.state = 10;
                            continue outer;
                        }
                        this.state = 10;
                        continue outer;
                    case  8 :
                        this.setDesc(value);
                        this.state = 9;
                        break;
                    case  5 :
                        this.setBadMessageFragment(value);
                        this.state = 6;
                        break;
                    case  2 :
                        this.setCode(value);
                        this.state = 3;
                        break;
                    case  11 :
                        // After the element ends, text is forwarded to zyzz rather than
                        // interpreted.
                        this.zyzz(value);
                        break;
                }
                break;
            } while (true);
        } catch (java.lang.RuntimeException e) {
            // A runtime exception thrown by any state is passed to ywzz together with the text
            // being handled.
            this.ywzz(value, e);
        }
    }


    /**
     * Receives the parsed values; being final, the field keeps one handler tied to the same
     * instance.
     */
    private final BadmessageResponseImpl target;

}
