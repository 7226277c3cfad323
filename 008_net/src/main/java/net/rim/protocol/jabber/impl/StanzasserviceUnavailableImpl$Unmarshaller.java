/*
 * Reads one service-unavailable element from a stream of SAX-style events and stores its text in
 * the owning StanzasserviceUnavailableImpl. A state number kept by the base handler moves from
 * start tag to text to end tag. Each event method checks that number, acts on the event it
 * expects, and passes anything else to the base class. After the end tag, every later event is
 * handed back to the parent handler, so this handler covers exactly one element.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States: 0 expects the start tag, 1 the text, 2 the end tag; 3 is done and hands events back to the parent.
public class StanzasserviceUnavailableImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object being filled: owner() returns it and assignValue writes into its value field.
     */
    public final StanzasserviceUnavailableImpl impl;

    /**
     * Lets the caller choose the first state. For example, passing 1 skips the start-tag check, so
     * the next text event is taken as the value.
     */
    public StanzasserviceUnavailableImpl$Unmarshaller(StanzasserviceUnavailableImpl impl, UnmarshallingContext context, int startState)
    {
        this(impl, context);
        state = startState;
    }

    public StanzasserviceUnavailableImpl$Unmarshaller(StanzasserviceUnavailableImpl impl, UnmarshallingContext context)
    {
        super(context, "----");
        this.impl = impl;
    }

    public Object owner()
    {
        return impl;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch(state)
        {
        case 0:
            // Only the local name and URI are compared; the qualified name is ignored. The
            // attributes pushed here stay on the context until popAttributes runs in leaveElement.
            if("service-unavailable" == ___local && "" == ___uri)
            {
                context.pushAttributes(__atts, true);
                state = 1;
                return;
            }
            break;

        case 3:
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
        }
        // A different element, or an element start in state 1 or 2, falls through to the base
        // handler.
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch(state)
        {
        case 2:
            if("service-unavailable" == ___local && "" == ___uri)
            {
                // This pop balances the push made in enterElement, so the context's attribute
                // stack is back to its level before this element.
                context.popAttributes();
                // From state 3 on, elements, attributes and text are all routed to the parent.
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

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch(state)
        {
        case 3:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;

        // Attributes are handed back only in state 3; in any earlier state the base class deals
        // with them.
        default:
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch(state)
        {
        case 3:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;

        default:
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        try
        {
            switch(state)
            {
            // Only one text event is stored, because the state then becomes 2. Text arriving in
            // state 0 or 2 matches no case and is dropped here.
            case 1:
                assignValue(value);
                state = 2;
                return;

            case 3:
                revertToParentFromText(value);
                return;
            }
        }
        catch(RuntimeException e)
        {
            // A RuntimeException from storing the text or from handing it back is reported
            // together with the offending text.
            handleUnexpectedTextException(value, e);
        }
    }

    private void assignValue(String $value)
        throws SAXException
    {
        try
        {
            impl.value = $value;
        }
        catch(Exception e)
        {
            // The value is stored as is, with no conversion; any Exception from the store is
            // reported as a parse-conversion error.
            handleParseConversionException(e);
        }
    }
}
