/*
 * Reads the parser events for one next-transcoder-class element and stores its text in the
 * NextTranscoderClassImpl it was built for. A small state machine drives it. State 0 waits for the
 * opening tag, 1 waits for the text, 2 waits for the closing tag, and 3 means the element is
 * finished, so every later event goes back to the parent handler. Events that match no case fall
 * through to the superclass. Attributes are pushed on the context when the element opens and
 * popped when it closes, so those two steps must stay paired.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NextTranscoderClassImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

    public Object owner()
    {
        return impl;
    }

    /**
     * Lets a caller resume the state machine at a given state instead of 0. The two-argument
     * constructor runs first, and the state is overwritten afterwards.
     */
    public NextTranscoderClassImpl$Unmarshaller(NextTranscoderClassImpl impl, UnmarshallingContext context, int startState)
    {
        this(impl, context);
        state = startState;
    }

    public NextTranscoderClassImpl$Unmarshaller(NextTranscoderClassImpl impl, UnmarshallingContext context)
    {
        super(context, "----");
        this.impl = impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch(state)
        {
        case 0:
            // Names are compared with ==, so a match needs the very same interned String
            // instances. An equal but distinct string falls through to the superclass.
            if("next-transcoder-class" == ___local && "http://www.blackberry.net" == ___uri)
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
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch(state)
        {
        // Reached only after text has moved the state to 2. An element with no text event stays in
        // state 1, so its closing tag goes to the superclass instead.
        case 2:
            if("next-transcoder-class" == ___local && "http://www.blackberry.net" == ___uri)
            {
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
        switch(state)
        {
        case 3:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch(state)
        {
        case 3:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try
        {
            switch(state)
            {
            // The text is stored before the state moves to 2. A second text event then finds state
            // 2, matches no case and is dropped by the plain return below.
            case 1:
                eatText1(value);
                state = 2;
                break;

            case 3:
                revertToParentFromText(value);
                return;
            }
            return;
        }
        catch(RuntimeException e)
        {
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText1(String value)
        throws SAXException
    {
        try
        {
            // The raw text is kept as it arrives, with no conversion or trimming.
            impl.value = value;
        }
        catch(Exception e)
        {
            handleParseConversionException(e);
        }
    }

    /**
     * The object filled during unmarshalling, which owner also returns.
     */
    public final NextTranscoderClassImpl impl;
}
