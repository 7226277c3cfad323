/*
 * Fills a ResultnotificationResponseImpl from the events of one resultnotification-response
 * element, stepping through the integer state kept by the base handler. After the opening tag
 * pushes its attributes onto the UnmarshallingContext, states 1, 4 and 7 take code, push-id and
 * desc in that order. Each is either read straight from the context or delivered through
 * enterAttribute, handleText and leaveAttribute. At state 10 an address element starts a child
 * through spawnChild, whose result becomes the address field, and at state 11 the closing tag pops
 * the attributes and moves to 12. From 12 on, every callback goes to the base class's
 * child-handler methods, and events matching no state go to the superclass.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that unmarshals a resultnotification-response element: its code, push-id and
 * desc attributes and its address child element.
 */
public class ResultnotificationResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Ties the handler to the object whose code, pushId, desc and address fields it sets; owner
     * returns that object.
     */
    public ResultnotificationResponseImpl$Unmarshaller(ResultnotificationResponseImpl o, UnmarshallingContext context) {
        super(context, "-------------");
        resultnotificationResponseImpl = o;
    }

    /**
     * Allows starting at a given state instead of the one set by the base constructor.
     */
    protected ResultnotificationResponseImpl$Unmarshaller(ResultnotificationResponseImpl o, UnmarshallingContext context, int state) {
        this(o, context);
        this.state = state;
    }

    @Override
	public Object owner() {
        return resultnotificationResponseImpl;
    }

    @Override
	public void enterElement(String _rawname, String _local, String _uri, Attributes atts)
        throws SAXException
    {
        int attIdx;
        // Consumed attributes advance the state and re-run the switch for the same event. For
        // example, with code and push-id present but no desc, a start tag for address walks 1 -> 4
        // -> 7 -> 10 and is matched there.
        outer:
        while (true) {
            switch (state) {
            case  12 :
                this.enterChildElement(_rawname, _local, _uri, atts);
                return ;
            case  0 :
                if (("resultnotification-response" == _local)&&("" == _rawname)) {
                    // The attributes remain pushed until state 11 pops them on the closing tag.
                    context.pushAttributes(atts, false);
                    state = 1;
                    return ;
                }
                break;
            case  1 :
                // code and push-id are required here: if either is absent from the context, the
                // event goes to the superclass with the state unchanged.
                attIdx = context.getAttribute("", "code");
                if (attIdx >= 0) {
                    String v = context.eatAttribute(attIdx);
                    this.setCode(v);
                    state = 4;
                    continue outer;
                }
                break;
            case  4 :
                attIdx = context.getAttribute("", "push-id");
                if (attIdx >= 0) {
                    String v = context.eatAttribute(attIdx);
                    this.setPushId(v);
                    state = 7;
                    continue outer;
                }
                break;
            case  7 :
                // desc is optional, so state 10 is reached either way.
                attIdx = context.getAttribute("", "desc");
                if (attIdx >= 0) {
                    String v = context.eatAttribute(attIdx);
                    this.setDesc(v);
                    state = 10;
                    continue outer;
                }
                state = 10;
                continue outer;
            case  10 :
                // The AddressImpl class is loaded on first use and cached in a static field of
                // ResultnotificationResponseImpl. spawnChild's result, cast to AddressImpl,
                // becomes the address field, and 11 is the state in which leaveElement accepts the
                // closing resultnotification-response tag.
                if (("address" == _local)&&("" == _rawname)) {
                    resultnotificationResponseImpl.address = ((AddressImpl) spawnChild((ResultnotificationResponseImpl.addressImplClass == null)?(ResultnotificationResponseImpl.addressImplClass = ResultnotificationResponseImpl.loadClass("net.rim.protocol.pap.pap20.impl.AddressImpl")):(ResultnotificationResponseImpl.addressImplClass), 11, _rawname, _local, _uri, atts));
                    return ;
                }
                break;
            // After the address child, any further element start goes to the superclass.
            case  11 :
                break;
            }
            super.enterElement(_rawname, _local, _uri, atts);
            return ;
        }
    }

    /**
     * All three setters share one pattern: the value is normalized with
     * WhiteSpaceProcessor.replace, and any exception is passed to handleFailure.
     */
    private void setCode(String value)
        throws SAXException
    {
        try {
            resultnotificationResponseImpl.code = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleFailure(e);
        }
    }

    private void setPushId(String value)
        throws SAXException
    {
        try {
            resultnotificationResponseImpl.pushId = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleFailure(e);
        }
    }

    private void setDesc(String value)
        throws SAXException
    {
        try {
            resultnotificationResponseImpl.desc = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleFailure(e);
        }
    }

    @Override
	public void leaveElement(String _rawname, String _local, String _uri)
        throws SAXException
    {
        outer:
        while (true) {
            switch (state) {
            case  12 :
                leaveChildElement(_rawname, _local, _uri);
                return ;
            // The closing tag counts only after the address child, and popping here balances the
            // push made at state 0.
            case  11 :
                if (("resultnotification-response" == _local)&&("" == _rawname)) {
                    context.popAttributes();
                    state = 12;
                    return ;
                }
                break;
            // Ending the element at state 10 means no address was seen, so the superclass handles
            // it.
            case  10 :
                break;
            // States 1, 4 and 7 drain pending attributes from the context and recheck. For
            // example, with code present but push-id missing, the call stops at 4 and goes to the
            // superclass.
            case  1 :
                {
                    int attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        this.setCode(v);
                        state = 4;
                        continue outer;
                    }
                }
                break;
            case  4 :
                {
                    int attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        this.setPushId(v);
                        state = 7;
                        continue outer;
                    }
                }
                break;
            case  7 :
                {
                    int attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        this.setDesc(v);
                        state = 10;
                        continue outer;
                    }
                    state = 10;
                }
                continue outer;
            }
            super.leaveElement(_rawname, _local, _uri);
            return ;
        }
    }

    @Override
	public void enterAttribute(String _rawname, String _local, String _uri)
        throws SAXException
    {
        // States 2, 5 and 8 mark an attribute announced by name whose value text is still awaited.
        switch (state) {
        case  12 :
            this.enterChildAttribute(_rawname, _local, _uri);
            return ;
        case  1 :
            if (("code" == _local)&&("" == _rawname)) {
                state = 2;
                return ;
            }
            break;
        case  4 :
            if (("push-id" == _local)&&("" == _rawname)) {
                state = 5;
                return ;
            }
            break;
        case  7 :
            if (("desc" == _local)&&("" == _rawname)) {
                state = 8;
                return ;
            }
            // Any attribute other than desc at state 7 skips desc, moves to 10 and is passed on to
            // the superclass.
            state = 10;
            break;
        }
        super.enterAttribute(_rawname, _local, _uri);
    }

    @Override
	public void leaveAttribute(String _rawname, String _local, String _uri)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
            case  12 :
                this.leaveChildAttribute(_rawname, _local, _uri);
                return ;
            // States 6, 9 and 3 close the attribute just filled, moving to 7, 10 or 4
            // respectively.
            case  6 :
                if (("push-id" == _local)&&("" == _rawname)) {
                    state = 7;
                    return ;
                }
                break;
            case  9 :
                if (("desc" == _local)&&("" == _rawname)) {
                    state = 10;
                    return ;
                }
                break;
            case  3 :
                if (("code" == _local)&&("" == _rawname)) {
                    state = 4;
                    return ;
                }
                break;
            case  1 :
                attIdx = context.getAttribute("", "code");
                if (attIdx >= 0) {
                    String v = context.eatAttribute(attIdx);
                    this.setCode(v);
                    state = 4;
                    continue outer;
                }
                break;
            case  4 :
                attIdx = context.getAttribute("", "push-id");
                if (attIdx >= 0) {
                    String v = context.eatAttribute(attIdx);
                    this.setPushId(v);
                    state = 7;
                    continue outer;
                }
                break;
            case  7 :
                attIdx = context.getAttribute("", "desc");
                if (attIdx >= 0) {
                    String v = context.eatAttribute(attIdx);
                    this.setDesc(v);
                    state = 10;
                    continue outer;
                }
                state = 10;
                continue outer;
            }
            super.leaveAttribute(_rawname, _local, _uri);
            return ;
        }
    }

    @Override
	public void handleText(String value)
        throws SAXException
    {
        try {
            int attIdx;
            outer:
            while (true) {
                // Text at state 5, 2 or 8 is taken as the value of push-id, code or desc
                // respectively.
                switch (state) {
                case  12 :
                    this.handleChildText(value);
                    return ;
                case  5 :
                    this.setPushId(value);
                    state = 6;
                    return ;
                case  2 :
                    this.setCode(value);
                    state = 3;
                    return ;
                case  8 :
                    this.setDesc(value);
                    state = 9;
                    return ;
                // A missing push-id leaves the state at 4, and the text is dropped.
                case  4 :
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        this.setPushId(v);
                        state = 7;
                        continue outer;
                    }
                    return ;
                case  7 :
                    attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        this.setDesc(v);
                        state = 10;
                        continue outer;
                    }
                    // Without desc the state becomes 10, which has no case here, so the loop
                    // repeats and the text then returns unused.
                    state = 10;
                    continue outer;
                case  1 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        this.setCode(v);
                        state = 4;
                        continue outer;
                    }
                }
                return ;
            }
        } catch (RuntimeException e) {
            // A RuntimeException raised during text handling goes to handleTextFailure together
            // with the text.
            handleTextFailure(value, e);
        }
    }

    private final ResultnotificationResponseImpl resultnotificationResponseImpl;
}
