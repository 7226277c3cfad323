/*
 * Rebuilds a ResponseResultImpl from SAX-style events, using an integer state machine over one
 * response-result element with no namespace. Entering the element pushes its attributes onto the
 * shared context and moves from state 0 to 1. The required code value is taken next, either by
 * eating it from those pushed attributes or through enterAttribute, handleText and leaveAttribute
 * events (states 2 and 3), and the optional desc follows in the same way (states 4 to 6). Leaving
 * the element in state 7 pops the attributes and moves to state 8, where each event is handed back
 * to the parent handler.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResponseResultImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Binds the handler to the result object whose code and desc fields it fills.
     */
    public ResponseResultImpl$Unmarshaller(ResponseResultImpl responseresultimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "---------");
        resultImpl = responseresultimpl;
    }

    /**
     * Lets a caller start the handler at a given state, for example 8 to pass events straight back
     * to the parent.
     */
    protected ResponseResultImpl$Unmarshaller(ResponseResultImpl responseresultimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(responseresultimpl, unmarshallingcontext);
        state = i;
    }

    /**
     * Returns the same result instance that was passed to the constructor.
     */
    public Object owner()
    {
        return resultImpl;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        // The loop re-runs the switch after a state change, so one start tag can consume both
        // pushed attributes before the element is handled.
        for (;;)
        {
            switch (state)
            {
            case 1: // '\001'
                // A negative index means code is not among the pushed attributes, so the event
                // falls through to the base handler.
                int n = context.getAttribute("", "code");
                if (n >= 0)
                {
                    readCode(context.eatAttribute(n));
                    state = 4;
                    continue;
                }
                break;

            case 4: // '\004'
                n = context.getAttribute("", "desc");
                if (n >= 0)
                {
                    readDescription(context.eatAttribute(n));
                    state = 7;
                    continue;
                }
                state = 7;
                continue;

            case 0: // '\0'
                if ("response-result" == s1 && "" == s)
                {
                    // Pushing here lets later states look up and eat code and desc; the attributes
                    // stay on the context until popAttributes in leaveElement.
                    context.pushAttributes(attributes, false);
                    state = 1;
                    return;
                }
                break;

            case 8: // '\b'
                revertToParentFromEnterElement(s, s1, s2, attributes);
                return;

            default:
                break;
            }
            // Reached in state 7, or when the expected attribute or element is missing; the base
            // class decides how the unexpected element is treated.
            super.enterElement(s, s1, s2, attributes);
            return;
        }
    }

    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        // Example: for an empty response-result with code="1001" and desc="ok", leaving in state 1
        // eats code and moves to 4, the next pass eats desc and moves to 7, and the third pass
        // pops the attributes and ends in state 8.
        do
            switch (state)
            {
            case 7: // '\007'
                if ("response-result" == s1 && "" == s)
                {
                    // Keeps the context's attribute stack balanced with the push made on entry
                    // before control goes back to the parent.
                    context.popAttributes();
                    state = 8;
                    return;
                } else
                {
                    super.leaveElement(s, s1, s2);
                    return;
                }

            case 1: // '\001'
                int j = context.getAttribute("", "code");
                if (j >= 0)
                {
                    readCode(context.eatAttribute(j));
                    state = 4;
                } else
                {
                    super.leaveElement(s, s1, s2);
                    return;
                }
                break;

            case 4: // '\004'
                int k = context.getAttribute("", "desc");
                if (k >= 0)
                {
                    readDescription(context.eatAttribute(k));
                    state = 7;
                } else
                {
                    state = 7;
                }
                break;

            case 8: // '\b'
                revertToParentFromLeaveElement(s, s1, s2);
                return;

            default:
                super.leaveElement(s, s1, s2);
                return;
            }
        while (true);
    }

    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        do
            switch (state)
            {
            case 1: // '\001'
                // Starting the code attribute moves to state 2, so the next text event becomes the
                // code value.
                if ("code" == s1 && "" == s)
                {
                    state = 2;
                    return;
                } else
                {
                    super.enterAttribute(s, s1, s2);
                    return;
                }

            case 4: // '\004'
                if ("desc" == s1 && "" == s)
                {
                    state = 5;
                    return;
                }
                // the optional "desc" attribute is absent
                state = 7;
                // Breaking re-runs the switch in state 7, which the default case sends to the base
                // handler.
                break;

            case 8: // '\b'
                revertToParentFromEnterAttribute(s, s1, s2);
                return;

            default:
                super.enterAttribute(s, s1, s2);
                return;
            }
        while (true);
    }

    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        do
            switch (state)
            {
            case 3: // '\003'
                // Only the end of the code attribute itself completes it; any other attribute end
                // goes to the base handler.
                if ("code" == s1 && "" == s)
                {
                    state = 4;
                    return;
                } else
                {
                    super.leaveAttribute(s, s1, s2);
                    return;
                }

            case 6: // '\006'
                if ("desc" == s1 && "" == s)
                {
                    state = 7;
                    return;
                } else
                {
                    super.leaveAttribute(s, s1, s2);
                    return;
                }

            case 1: // '\001'
                int k = context.getAttribute("", "code");
                if (k >= 0)
                {
                    readCode(context.eatAttribute(k));
                    state = 4;
                } else
                {
                    super.leaveAttribute(s, s1, s2);
                    return;
                }
                break;

            case 4: // '\004'
                int j = context.getAttribute("", "desc");
                if (j >= 0)
                {
                    readDescription(context.eatAttribute(j));
                    state = 7;
                } else
                {
                    state = 7;
                }
                break;

            case 8: // '\b'
                revertToParentFromLeaveAttribute(s, s1, s2);
                return;

            default:
                super.leaveAttribute(s, s1, s2);
                return;
            }
        while (true);
    }

    public void handleText(String s)
        throws SAXException
    {
        try
        {
            do
                switch (state)
                {
                case 1: // '\001'
                    int i = context.getAttribute("", "code");
                    if (i >= 0)
                    {
                        readCode(context.eatAttribute(i));
                        state = 4;
                        break;
                    }
                    // In state 1 with no code attribute available, the text is ignored.
                    return;

                case 2: // '\002'
                    // Text in state 2 is the code attribute's value; state 3 then waits for that
                    // attribute to end.
                    readCode(s);
                    state = 3;
                    return;

                case 4: // '\004'
                    int j = context.getAttribute("", "desc");
                    if (j >= 0)
                    {
                        readDescription(context.eatAttribute(j));
                        state = 7;
                    } else
                    {
                        state = 7;
                    }
                    break;

                case 5: // '\005'
                    readDescription(s);
                    state = 6;
                    return;

                case 8: // '\b'
                    revertToParentFromText(s);
                    return;

                default:
                    // Text in states 0, 3, 6 and 7 is dropped without error.
                    return;
                }
            while (true);
        }
        catch (RuntimeException runtimeexception)
        {
            // A runtime failure while storing text is reported through the base class instead of
            // escaping the handler.
            handleUnexpectedTextException(s, runtimeexception);
        }
    }

    private void readCode(String s)
        throws SAXException
    {
        try
        {
            // JAXB's whitespace replace turns each tab, carriage return and line feed into a
            // space, so "a\tb" is stored as "a b"; leading and trailing spaces are kept.
            resultImpl.code = WhiteSpaceProcessor.replace(s);
            return;
        }
        catch (Exception exception)
        {
            // If conversion fails, the field keeps its earlier value and the failure is reported
            // through the base class.
            handleParseConversionException(exception);
        }
    }

    private void readDescription(String s)
        throws SAXException
    {
        try
        {
            resultImpl.desc = WhiteSpaceProcessor.replace(s);
            return;
        }
        catch (Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    /**
     * The result object this handler fills, fixed for the handler's lifetime.
     */
    private final ResponseResultImpl resultImpl;
}
