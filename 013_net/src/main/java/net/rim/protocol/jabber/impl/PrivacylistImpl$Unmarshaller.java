package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Event-driven reader for one list element in the jabber:iq:privacy namespace. State 0 waits for
 * the start tag, 1 holds its attributes, 2 follows the delegated name attribute, and 3 is past the
 * end tag.
 */
public class PrivacylistImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public PrivacylistImpl$Unmarshaller(PrivacylistImpl privacylistimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "----");
        privacyList = privacylistimpl;
    }

    protected PrivacylistImpl$Unmarshaller(PrivacylistImpl privacylistimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(privacylistimpl, unmarshallingcontext);
        // Starts the handler in a caller-chosen state rather than 0.
        state = i;
    }

    public Object owner()
    {
        return privacyList;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        switch(state)
        {
        case 3:
            enterElementInState(s, s1, s2, attributes);
            break;

        case 1:
            // If the name attribute is still unread, it is consumed and the same event is replayed
            // to the current handler, so the name is read before any child content.
            int i = context.getAttribute("", "name");
            if(i >= 0)
            {
                context.consumeAttribute(i);
                context.getCurrentHandler().enterElement(s, s1, s2, attributes);
                break;
            }
            super.enterElement(s, s1, s2, attributes);
            break;

        case 0:
            // The == tests compare references, so only interned namespace and local names match;
            // an equal but distinct string goes to the base handler.
            if("list" == s1 && "jabber:iq:privacy" == s)
            {
                // These attributes stay on the context's stack until the end tag is seen in state
                // 2; the pop there must stay paired with this push.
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
            int i = context.getAttribute("", "name");
            if(i >= 0)
            {
                context.consumeAttribute(i);
                context.getCurrentHandler().leaveElement(s, s1, s2);
                break;
            }
            super.leaveElement(s, s1, s2);
            break;

        case 2:
            if("list" == s1 && "jabber:iq:privacy" == s)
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
            if("name" == s1 && "" == s)
            {
                // Hands the name value to the type handler; parsing returns here in state 2.
                delegateAttribute(new PrivacylistTypeImpl$Unmarshaller(privacyList, context), 2, s, s1, s2);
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
            int i = context.getAttribute("", "name");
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
            // Text is silently ignored in states 0 and 2, and in state 1 when no name attribute is
            // present.
            switch(state)
            {
            case 1:
                int i = context.getAttribute("", "name");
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

    private final PrivacylistImpl privacyList;
}
