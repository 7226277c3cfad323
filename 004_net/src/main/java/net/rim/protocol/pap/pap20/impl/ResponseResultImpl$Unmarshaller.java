/*
 * Turns the callbacks for one response-result element into field values on a ResponseResultImpl,
 * driven by the integer state that the base handler keeps. enterElement matches the opening tag
 * and pushes its attributes onto the shared UnmarshallingContext. The required code attribute and
 * the optional desc attribute are then either read straight from that context or delivered through
 * enterAttribute, handleText and leaveAttribute, with states 2-3 and 5-6 tracking that second
 * route. leaveElement pops the attributes at state 7 and moves to 8; from then on each of the five
 * callbacks is forwarded to the base class's child-handler methods, and events that fit no state
 * go to the superclass methods.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that unmarshals a response-result element with its code and desc attributes.
 */
public class ResponseResultImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Binds the handler to the object whose code and desc fields it fills; owner returns that same
     * object.
     */
    public ResponseResultImpl$Unmarshaller(ResponseResultImpl o, UnmarshallingContext context) {
        super(context, "---------");
        responseResultImpl = o;
    }

    /**
     * Lets a caller resume the machine at a chosen state, overriding the one the base constructor
     * set.
     */
    protected ResponseResultImpl$Unmarshaller(ResponseResultImpl o, UnmarshallingContext context, int state) {
        this(o, context);
        this.state = state;
    }

    @Override
	public Object owner() {
        return responseResultImpl;
    }

    @Override
	public void enterElement(String _rawname, String _local, String _uri, Attributes atts)
        throws SAXException
    {
        int attIdx;
        // The loop lets a state that consumed an attribute from the context advance and re-run the
        // switch on the same event. For example, with code present and desc absent, one call walks
        // 1 -> 4 -> 7 and then reaches the superclass.
        outer:
        while (true) {
            switch (state) {
            case  0 :
                // Names are compared by reference, so this matches only when the passed strings
                // are the same interned instances as these literals.
                if (("response-result" == _local)&&("" == _rawname)) {
                    // The attributes stay on the context stack until leaveElement pops them at
                    // state 7; the later getAttribute and eatAttribute calls read from this pushed
                    // set.
                    context.pushAttributes(atts, false);
                    state = 1;
                    return ;
                }
                break;
            case  8 :
                this.enterChildElement(_rawname, _local, _uri, atts);
                return ;
            case  1 :
                // code is required: if the context holds no code attribute, the event falls to the
                // superclass handler without advancing.
                attIdx = context.getAttribute("", "code");
                if (attIdx >= 0) {
                    String v = context.eatAttribute(attIdx);
                    this.setCode(v);
                    state = 4;
                    continue outer;
                }
                break;
            case  4 :
                // desc is optional, so state 7 is reached whether or not it is present.
                attIdx = context.getAttribute("", "desc");
                if (attIdx >= 0) {
                    String v = context.eatAttribute(attIdx);
                    this.setDesc(v);
                    state = 7;
                    continue outer;
                }
                state = 7;
                continue outer;
            // No child elements are expected, so any element start at this point goes to the
            // superclass.
            case  7 :
                break;
            }
            super.enterElement(_rawname, _local, _uri, atts);
            return ;
        }
    }

    /**
     * Both setters store the value after WhiteSpaceProcessor.replace, which turns each tab,
     * carriage return and line feed into a space; any exception is handed to the base class's
     * handleFailure.
     */
    private void setCode(String value)
        throws SAXException
    {
        try {
            responseResultImpl.code = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleFailure(e);
        }
    }

    private void setDesc(String value)
        throws SAXException
    {
        try {
            responseResultImpl.desc = WhiteSpaceProcessor.replace(value);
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
            case  8 :
                leaveChildElement(_rawname, _local, _uri);
                return ;
            // The closing tag is accepted only after both attributes have been handled, and
            // popping here balances the pushAttributes done at state 0.
            case  7 :
                if (("response-result" == _local)&&("" == _rawname)) {
                    context.popAttributes();
                    state = 8;
                    return ;
                }
                break;
            // If the end tag arrives in state 1 or 4, the pending attributes are consumed from the
            // context first and the loop re-runs. For example, with code present and desc absent
            // it goes 1 -> 4 -> 7, where the tag then matches and the state becomes 8.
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
                    int attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        this.setDesc(v);
                        state = 7;
                        continue outer;
                    }
                    state = 7;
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
        // This path serves attributes reported one at a time: state 2 or 5 then waits for the
        // value text.
        switch (state) {
        case  8 :
            this.enterChildAttribute(_rawname, _local, _uri);
            return ;
        case  1 :
            if (("code" == _local)&&("" == _rawname)) {
                state = 2;
                return ;
            }
            break;
        case  4 :
            if (("desc" == _local)&&("" == _rawname)) {
                state = 5;
                return ;
            }
            // Any attribute other than desc at state 4 gives up on desc, moves to 7 and is passed
            // to the superclass.
            state = 7;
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
            case  8 :
                this.leaveChildAttribute(_rawname, _local, _uri);
                return ;
            // States 6 and 3 close the attribute whose value text was just stored, moving on to 7
            // or 4.
            case  6 :
                if (("desc" == _local)&&("" == _rawname)) {
                    state = 7;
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
                attIdx = context.getAttribute("", "desc");
                if (attIdx >= 0) {
                    String v = context.eatAttribute(attIdx);
                    this.setDesc(v);
                    state = 7;
                    continue outer;
                }
                state = 7;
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
                // States 2 and 5 take the text as the code or desc value; states 1 and 4 first
                // drain attributes from the context and loop.
                switch (state) {
                case  8 :
                    this.handleChildText(value);
                    return ;
                case  5 :
                    this.setDesc(value);
                    state = 6;
                    return ;
                case  2 :
                    this.setCode(value);
                    state = 3;
                    return ;
                // With no desc attribute the state becomes 7, which has no case here, so the text
                // then returns unused.
                case  4 :
                    attIdx = context.getAttribute("", "desc");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        this.setDesc(v);
                        state = 7;
                        continue outer;
                    }
                    state = 7;
                    continue outer;
                // Without a code attribute the switch ends and the text is dropped with no state
                // change.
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
            // A RuntimeException raised while handling the text is reported through
            // handleTextFailure along with that text.
            handleTextFailure(value, e);
        }
    }

    private final ResponseResultImpl responseResultImpl;
}
