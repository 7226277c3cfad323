/*
 * Reads one init-param element into an InitParamImpl by stepping an integer state through a fixed
 * sequence: 0 waits for the start tag, 1 expects its text, 2 expects the end tag, and 3 means the
 * element is done. The callbacks enterElement, handleText and leaveElement advance the state, and
 * eatText stores the text in the parent's value field. Once in state 3, each callback hands its
 * event back to the parent handler, so the surrounding elements are parsed there. Events that do
 * not fit the current state go to the superclass methods.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InitParamImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    /**
     * Object being filled; eatText writes its value and owner() returns it.
     */
    private final InitParamImpl parent;

    public InitParamImpl$Unmarshaller(InitParamImpl parent, UnmarshallingContext context) {
        super(context, "----");
        this.parent = parent;
    }

    /**
     * Starts at a given state instead of 0, so a caller can resume partway through the element;
     * with startState 1, the next text event is stored.
     */
    protected InitParamImpl$Unmarshaller(InitParamImpl parent, UnmarshallingContext context, int startState) {
        this(parent, context);
        state = startState;
    }

    public Object owner() {
        return parent;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch(state) {
        case 0:
            // Only a start tag with this local name and namespace begins the element. Its
            // attributes are pushed here and stay on the context until the matching end tag pops
            // them.
            if (("init-param" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                context.pushAttributes(__atts, true);
                state = 1;
                return;
            }
            break;
        case 3:
            // element is complete; hand the event back to the parent handler
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch(state) {
        // State 2 is reached only after a text event. An element with no text leaves the state at
        // 1, so its end tag is not matched here and falls through to the superclass handler.
        case 2:
            if (("init-param" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                context.popAttributes();
                state = 3;
                return;
            }
            break;
        case 3:
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
        case  3:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
        case  3:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String $value)
        throws SAXException
    {
        try {
            switch (state) {
            case  3:
                revertToParentFromText($value);
                return;
            // Text is taken once, and the state then moves to 2. The switch has no default and
            // super is not called, so text arriving in state 0 or 2 is dropped.
            case  1:
                eatText($value);
                state = 2;
                return;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException($value, e);
            return;
        }
    }

    private void eatText(String value)
        throws SAXException
    {
        try {
            parent.value = value;
        } catch (Exception e) {
            handleGenericException(e);
        }
    }

}
