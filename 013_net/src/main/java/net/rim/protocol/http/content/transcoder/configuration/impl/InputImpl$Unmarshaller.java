/*
 * Fills an InputImpl from one input element using a four-step integer state: 0 waits for the start
 * tag, 1 waits for its text, 2 waits for the end tag, and 3 marks completion. The callbacks
 * enterElement, handleText and leaveElement move the state forward, and eatText copies the text
 * into the parent's value field. In state 3, each callback returns its event to the parent
 * handler, which continues with the enclosing document. Events that do not match the current state
 * fall through to the superclass.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InputImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    /**
     * Target object; eatText sets its value, and owner() exposes it to the unmarshalling context.
     */
    private final InputImpl parent;

    public InputImpl$Unmarshaller(InputImpl parent, UnmarshallingContext context) {
        super(context, "----");
        this.parent = parent;
    }

    /**
     * Lets a caller begin at a later state than 0; for example, startState 2 expects the closing
     * tag next.
     */
    protected InputImpl$Unmarshaller(InputImpl parent, UnmarshallingContext context, int startState) {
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
            // Matches on both the local name and the namespace. Attributes pushed here are popped
            // when the matching end tag moves the state to 3.
            if (("input" == ___local)&&("http://www.blackberry.net" == ___uri)) {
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
        // An input element without any text event keeps the state at 1. Its end tag then skips
        // this case and goes to the superclass handler.
        case 2:
            if (("input" == ___local)&&("http://www.blackberry.net" == ___uri)) {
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
            // After one text event is stored, the state becomes 2. Because the switch has no
            // default and does not call super, text seen in state 0 or 2 is ignored.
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
