/*
 * Unmarshals a privacy "item" element in the jabber:iq:privacy namespace into a PrivacyitemImpl
 * through a small state machine held in the inherited state field. State 0 waits for the start tag
 * and pushes its attributes. State 1 hands an "action" attribute to a
 * PrivacyitemTypeImpl$Unmarshaller and continues in state 2. State 2 waits for the matching end
 * tag, pops the attributes and moves to state 3, where events go to the base class's InState
 * methods. The push in state 0 must come before any "action" lookup in state 1, since that lookup
 * reads the pushed attributes.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PrivacyitemImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public PrivacyitemImpl$Unmarshaller(PrivacyitemImpl privacyitemimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "----");
        privacyItem = privacyitemimpl;
    }

    /**
     * Lets a caller start at a given state instead of the default; the state is set after the main
     * constructor runs, so it replaces whatever value that constructor left.
     */
    protected PrivacyitemImpl$Unmarshaller(PrivacyitemImpl privacyitemimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(privacyitemimpl, unmarshallingcontext);
        state = i;
    }

    /**
     * Returns the item being filled, the same object also given to the action delegate.
     */
    public Object owner()
    {
        return privacyItem;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        switch(state)
        {
        case 3:
            enterElementInState(s, s1, s2, attributes);
            break;

        // If an "action" attribute is still pending when an element event arrives, it is consumed
        // first and the event is resent to whichever handler is now current, so the action value
        // is handled before child content.
        case 1:
            int i = context.getAttribute("", "action");
            if(i >= 0)
            {
                context.consumeAttribute(i);
                context.getCurrentHandler().enterElement(s, s1, s2, attributes);
                break;
            }
            // No "action" attribute is pending, so the base handler deals with the element.
            super.enterElement(s, s1, s2, attributes);
            break;

        case 0:
            // Names are compared by reference, so a match depends on the caller passing the same
            // string instances as these literals.
            if("item" == s1 && "jabber:iq:privacy" == s)
            {
                // The pushed attributes are what the "action" lookups in state 1 search; the
                // matching pop is made in state 2 at the end tag.
                context.pushAttributes(attributes, false);
                state = 1;
            } else
            {
                super.enterElement(s, s1, s2, attributes);
            }
            break;

        case 2:
        default:
            super.enterElement(s, s1, s2, attributes);
            break;
        }
    }

    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        switch(state)
        {
        case 3:
            leaveElementInState(s, s1, s2);
            break;

        case 1:
            int i = context.getAttribute("", "action");
            if(i >= 0)
            {
                context.consumeAttribute(i);
                context.getCurrentHandler().leaveElement(s, s1, s2);
                break;
            }
            super.leaveElement(s, s1, s2);
            break;

        case 2:
            // Only the closing tag of the item ends this element, and popping here balances the
            // push made on entry.
            if("item" == s1 && "jabber:iq:privacy" == s)
            {
                context.popAttributes();
                state = 3;
            } else
            {
                super.leaveElement(s, s1, s2);
            }
            break;

        case 0:
        default:
            super.leaveElement(s, s1, s2);
            break;
        }
    }

    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch(state)
        {
        case 3:
            enterAttributeInState(s, s1, s2);
            break;

        case 1:
            // Hands the "action" attribute to the type unmarshaller for the same item, passing 2
            // as the state to continue in once it finishes.
            if("action" == s1 && "" == s)
            {
                delegateAttribute(new PrivacyitemTypeImpl$Unmarshaller(privacyItem, context), 2, s, s1, s2);
                break;
            }
            // fall through

        case 0:
        default:
            super.enterAttribute(s, s1, s2);
            break;

        case 2:
            super.enterAttribute(s, s1, s2);
            break;
        }
    }

    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch(state)
        {
        case 3:
            leaveAttributeInState(s, s1, s2);
            break;

        case 1:
            // Same pending-attribute check as in enterElement, applied to an attribute end event.
            int i = context.getAttribute("", "action");
            if(i >= 0)
            {
                context.consumeAttribute(i);
                context.getCurrentHandler().leaveAttribute(s, s1, s2);
                break;
            }
            // fall through

        case 0:
        default:
            super.leaveAttribute(s, s1, s2);
            break;

        case 2:
            super.leaveAttribute(s, s1, s2);
            break;
        }
    }

    public void handleText(String s)
        throws SAXException
    {
        try
        {
            // In states 0 and 2, and in state 1 with no "action" attribute, the text is dropped
            // without error.
            switch(state)
            {
            case 1:
                int i = context.getAttribute("", "action");
                if(i >= 0)
                {
                    context.consumeAttribute(i);
                    context.getCurrentHandler().text(s);
                }
                break;

            case 3:
                handleTextInState(s);
                break;
            }
        }
        catch(RuntimeException runtimeexception)
        {
            // failures while processing text are passed to the base handler
            handleTextException(s, runtimeexception);
        }
    }

    /**
     * The item being built; fixed at construction and shared with the action delegate.
     */
    private final PrivacyitemImpl privacyItem;
}
