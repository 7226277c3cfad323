/*
 * Unmarshals a statusquery-response element from SAX events into a StatusqueryResponseImpl, using
 * an integer state that each callback reads and advances. The start tag pushes its attributes. The
 * push-id value is then taken either from those pushed attributes or from separate attribute
 * events (states 2 and 3), and stored with its whitespace normalised. Once push-id is set (state
 * 4), each statusquery-result child is handed to a spawned child unmarshaller and added to the
 * response's result list. Closing the element pops the attributes and moves to state 6, where
 * every further event is passed back to the parent handler.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that unmarshals a statusquery-response element into a StatusqueryResponseImpl.
 */
public class StatusqueryResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Starts in state 0, waiting for the statusquery-response start tag; the given response is the
     * object that gets filled.
     */
    public StatusqueryResponseImpl$Unmarshaller(StatusqueryResponseImpl statusqueryresponseimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "-------");
        response = statusqueryresponseimpl;
    }

    /**
     * Same as the other constructor, but parsing starts from state i instead of 0.
     */
    protected StatusqueryResponseImpl$Unmarshaller(StatusqueryResponseImpl statusqueryresponseimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(statusqueryresponseimpl, unmarshallingcontext);
        state = i;
    }

    public Object owner()
    {
        return response;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        while (true)
        {
            switch (state)
            {
                case 0:
                    // Only statusquery-response in the empty namespace starts parsing; any other
                    // element in state 0 falls through to the superclass handling.
                    if (("statusquery-response" == s1) && ("" == s))
                    {
                        context.pushAttributes(attributes, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                {
                    // Looks for push-id among the attributes pushed in state 0; if found, it is
                    // consumed and stored, and the loop re-runs this same element event in state
                    // 4, so the first result child is matched without waiting for another event.
                    int i = context.getAttribute("", "push-id");
                    if (i >= 0)
                    {
                        setPushId(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    break;
                }
                case 4:
                case 5:
                    if (("statusquery-result" == s1) && ("" == s))
                    {
                        // Each result child gets its own unmarshaller, spawned with 5 as the state
                        // argument; state 5 is also accepted by this case, so further results keep
                        // matching here.
                        response.getStatusqueryResult().add((StatusqueryResultImpl)spawnChildFromEnterElement(StatusqueryResultImpl.class, 5, s, s1, s2, attributes));
                        return;
                    }
                    break;
                case 6:
                    // After the element has closed, events belong to the parent, so they are
                    // handed back.
                    revertToParentFromEnterElement(s, s1, s2, attributes);
                    return;
                default:
                    break;
            }
            super.enterElement(s, s1, s2, attributes);
            return;
        }
    }

    private void setPushId(String s)
        throws SAXException
    {
        try
        {
            // WhiteSpaceProcessor.replace turns tabs, carriage returns and line feeds into spaces;
            // a failure is reported as a parse conversion error instead of propagating.
            response.pushId = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        while (true)
        {
            switch (state)
            {
                case 1:
                {
                    // Same push-id check as in enterElement, so an element that closes right after
                    // its attributes still records push-id before the end tag is handled in state
                    // 4.
                    int i = context.getAttribute("", "push-id");
                    if (i >= 0)
                    {
                        setPushId(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    break;
                }
                case 5:
                    if (("statusquery-response" == s1) && ("" == s))
                    {
                        // Popping here balances the push made on entry, keeping the context's
                        // attribute stack consistent for the parent.
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;
                case 6:
                    revertToParentFromLeaveElement(s, s1, s2);
                    return;
                default:
                    break;
            }
            super.leaveElement(s, s1, s2);
            return;
        }
    }

    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch (state)
        {
            case 1:
                // A separate push-id attribute event moves to state 2, where the next text is
                // taken as its value.
                if ("push-id" == s1 && "" == s)
                {
                    state = 2;
                    return;
                }
                break;
            case 6:
                revertToParentFromEnterAttribute(s, s1, s2);
                return;
            default:
                break;
        }
        super.enterAttribute(s, s1, s2);
    }

    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        while (true)
        {
            switch (state)
            {
                case 1:
                {
                    int i = context.getAttribute("", "push-id");
                    if (i >= 0)
                    {
                        setPushId(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    break;
                }
                case 3:
                    // Ends the attribute read through states 2 and 3; from state 4 the element's
                    // children are accepted.
                    if ("push-id" == s1 && "" == s)
                    {
                        state = 4;
                        return;
                    }
                    break;
                case 6:
                    revertToParentFromLeaveAttribute(s, s1, s2);
                    return;
                default:
                    break;
            }
            super.leaveAttribute(s, s1, s2);
            return;
        }
    }

    public void handleText(String s)
        throws SAXException
    {
        try
        {
            while (true)
            {
                switch (state)
                {
                    case 1:
                    {
                        int i = context.getAttribute("", "push-id");
                        if (i >= 0)
                        {
                            setPushId(context.eatAttribute(i));
                            state = 4;
                            continue;
                        }
                        break;
                    }
                    case 2:
                        // Text in state 2 is the push-id value; state 3 then waits for the
                        // attribute's end.
                        setPushId(s);
                        state = 3;
                        return;
                    case 6:
                        revertToParentFromText(s);
                        return;
                    default:
                        break;
                }
                // Text in any other state, such as whitespace between children, is dropped without
                // error.
                return;
            }
        }
        catch(RuntimeException runtimeexception)
        {
            // text that the current state cannot take is reported as unexpected
            handleUnexpectedTextException(s, runtimeexception);
        }
    }

    /**
     * The object being filled; owner() returns it.
     */
    private final StatusqueryResponseImpl response;
}
