/*
 * Unmarshals a jabber:client error element into a ClienterrorImpl using a state machine driven by
 * events from an UnmarshallingContext. State 0 waits for the opening error tag and saves its
 * attributes. State 1 hands each pending code or type attribute to a
 * ClienterrorTypeImpl$Unmarshaller, which resumes this handler at state 2. State 2 waits for the
 * closing tag, and in state 3 every further event is passed back to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Element, attribute and namespace names are compared with ==, so these checks only match interned
 * strings.
 */
public class ClienterrorImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    public ClienterrorImpl$Unmarshaller(ClienterrorImpl clienterrorImpl, UnmarshallingContext context) {
        super(context, "----");
        this.clienterrorImpl = clienterrorImpl;
    }

    /**
     * Chains to the public constructor first, so the owner and context are set before the state is
     * overridden.
     */
    protected ClienterrorImpl$Unmarshaller(ClienterrorImpl clienterrorImpl, UnmarshallingContext context, int state) {
        this(clienterrorImpl, context);
        super.state = state;
    }

    public void enterElement(String uri, String local, String qname, Attributes atts)
        throws SAXException
    {
        switch (state) {
            case  0 :
                if (("error" == local)&&("jabber:client" == uri)) {
                    // The pushed attributes are what the getAttribute lookups in state 1 search;
                    // leaveElement pops them in state 2, so the push and pop must stay paired.
                    context.pushAttributes(atts, false);
                    state = 1;
                    return ;
                } else {
                    super.enterElement(uri, local, qname, atts);
                }
                break;
            case  1 :
                int idx = 0;
                // While a code or type attribute is still pending, no element event is handled
                // yet. The attribute is consumed first, and the same event is then re-dispatched
                // to whichever handler is current. Code is always checked before type.
                idx = context.getAttribute("", "code");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(uri, local, qname, atts);
                    return ;
                }
                idx = context.getAttribute("", "type");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(uri, local, qname, atts);
                    return ;
                }
                // Reached only when neither attribute remains, so the superclass decides what to
                // do with this element.
                super.enterElement(uri, local, qname, atts);
                break;
            case  3 :
                // State 3 means the error element is complete, so the event belongs to the parent.
                revertToParentFromEnterElement(uri, local, qname, atts);
                break;
            default:
                super.enterElement(uri, local, qname, atts);
                break;
        }
    }

    /**
     * Returns the object being filled, the same one passed to each spawned child handler.
     */
    public Object owner() {
        return (clienterrorImpl);
    }

    public void leaveElement(String uri, String local, String qname)
        throws SAXException
    {
        switch (state) {
            case  2 :
                // Only the matching closing error tag ends the element. State 2 is where the
                // spawned attribute handler resumes this one.
                if (("error" == local)&&("jabber:client" == uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                super.leaveElement(uri, local, qname);
                break;
            case  1 :
                int idx = 0;
                // Same consume-and-redispatch rule as in enterElement, so pending attributes are
                // handled before the element can close.
                idx = context.getAttribute("", "code");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(uri, local, qname);
                    return ;
                }
                idx = context.getAttribute("", "type");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(uri, local, qname);
                    return ;
                }
                super.leaveElement(uri, local, qname);
                break;
            case  3 :
                revertToParentFromLeaveElement(uri, local, qname);
                break;
            default:
                super.leaveElement(uri, local, qname);
                break;
        }
    }

    public void enterAttribute(String uri, String local, String qname)
        throws SAXException
    {
        switch (state) {
            case  1 :
                if (("code" == local)&&("" == uri)) {
                    ClienterrorImpl $runtime = clienterrorImpl;
                    // The child handler fills the shared ClienterrorImpl, and this handler
                    // continues at state 2 when it finishes.
                    spawnHandlerFromEnterAttribute(new ClienterrorTypeImpl$Unmarshaller($runtime, context), 2, uri, local, qname);
                    break;
                }
                if (("type" == local)&&("" == uri)) {
                    ClienterrorImpl $runtime = clienterrorImpl;
                    // The type attribute uses the same handler class as code and also resumes at
                    // state 2.
                    spawnHandlerFromEnterAttribute(new ClienterrorTypeImpl$Unmarshaller($runtime, context), 2, uri, local, qname);
                    break;
                }
                super.enterAttribute(uri, local, qname);
                break;
            case  3 :
                revertToParentFromEnterAttribute(uri, local, qname);
                break;
            default:
                super.enterAttribute(uri, local, qname);
                break;
        }
    }

    public void leaveAttribute(String uri, String local, String qname)
        throws SAXException
    {
        switch (state) {
            case  1 :
                int idx = 0;
                // Consume-and-redispatch again, with code checked before type.
                idx = context.getAttribute("", "code");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveAttribute(uri, local, qname);
                    return ;
                }
                idx = context.getAttribute("", "type");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveAttribute(uri, local, qname);
                    return ;
                }
                super.leaveAttribute(uri, local, qname);
                break;
            case  3 :
                revertToParentFromLeaveAttribute(uri, local, qname);
                break;
            default:
                super.leaveAttribute(uri, local, qname);
                break;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            // The do-while(false) only gives the switch a place to break out of. A
            // RuntimeException raised while handling the text goes to
            // handleUnexpectedTextException instead of propagating.
            do {
                switch (state) {
                    case  1 :
                        int idx = 0;
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        idx = context.getAttribute("", "type");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        // Text in state 1 with no pending attribute is dropped, as is text in any
                        // state other than 1 and 3.
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    default:
                        return ;
                }
                return ;
            } while (false);
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Final, so each unmarshaller fills exactly one ClienterrorImpl for its whole life.
     */
    private final ClienterrorImpl clienterrorImpl;
}
