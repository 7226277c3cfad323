package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a TypeByteCode element holding a short. State 0 expects the start tag, 1 expects its text,
 * 2 expects the end tag, and 3 means the element is complete, so every later event goes to the
 * child handlers.
 */
public class TypeByteCodeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    private final TypeByteCodeImpl impl;

    public TypeByteCodeImpl$Unmarshaller(TypeByteCodeImpl typebytecodeimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "----");
        impl = typebytecodeimpl;
    }

    /**
     * Starts at the given state instead of 0, for resuming a partly read element.
     */
    protected TypeByteCodeImpl$Unmarshaller(TypeByteCodeImpl typebytecodeimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(typebytecodeimpl, unmarshallingcontext);
        state = i;
    }

    public Object owner()
    {
        return impl;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        switch (state)
        {
        case 3: // '\003'
            enterChildElement(s, s1, s2, attributes);
            return;

        case 0: // '\0'
            if ("TypeByteCode" == s1 && "http://www.blackberry.net" == s)
            {
                context.pushAttributes(attributes, true);
                state = 1;
                return;
            }
            break;
        }
        super.enterElement(s, s1, s2, attributes);
    }

    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        switch (state)
        {
        case 3: // '\003'
            leaveChildElement(s, s1, s2);
            return;

        case 2: // '\002'
            if ("TypeByteCode" == s1 && "http://www.blackberry.net" == s)
            {
                context.popAttributes();
                state = 3;
                return;
            }
            break;
        }
        super.leaveElement(s, s1, s2);
    }

    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch (state)
        {
        // Attributes are forwarded only after the element is complete; in all other states the
        // base class handles them.
        default:
            super.enterAttribute(s, s1, s2);
            return;

        case 3: // '\003'
            break;
        }
        enterChildAttribute(s, s1, s2);
    }

    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch (state)
        {
        default:
            super.leaveAttribute(s, s1, s2);
            return;

        case 3: // '\003'
            break;
        }
        leaveChildAttribute(s, s1, s2);
    }

    public void handleText(String s)
        throws SAXException
    {
        try
        {
            switch (state)
            {
            // Only the first text event is parsed; state 2 ignores any further text until the end
            // tag.
            case 1: // '\001'
                parseShortText(s);
                state = 2;
                return;

            case 3: // '\003'
                handleChildText(s);
                // fall through

            case 2: // '\002'
                return;
            }
        }
        catch (RuntimeException runtimeexception)
        {
            // Runtime failures from parsing or the child handlers go to handleTextFailure instead
            // of propagating.
            handleTextFailure(s, runtimeexception);
        }
    }

    private void parseShortText(String s)
        throws SAXException
    {
        short parsed;
        try
        {
            // Whitespace is collapsed first, so " 12 " parses as 12.
            parsed = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(s));
        }
        catch (Exception exception)
        {
            // On a parse error, value and hasValue stay as they were; if reportParseError returns
            // normally, handleText still moves to state 2.
            reportParseError(exception);
            return;
        }
        impl.value = parsed;
        impl.hasValue = true;
    }
}
