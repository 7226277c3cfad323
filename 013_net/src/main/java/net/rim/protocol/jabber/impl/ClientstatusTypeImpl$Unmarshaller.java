/*
 * Unmarshals a client status element from SAX events into a ClientstatusTypeImpl, storing an
 * optional xml:lang attribute as whitespace-collapsed lang and the element's text as statusText. A
 * single integer state drives every event method: 0 looks for the lang attribute, 1 and 2 bracket
 * its value when it arrives as attribute events, 3 waits for the status text, and 4 hands events
 * back to the parent handler. The normal paths are 0 to 3 to 4, or 0 to 1 to 2 to 3 to 4.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClientstatusTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public ClientstatusTypeImpl$Unmarshaller(ClientstatusTypeImpl impl, UnmarshallingContext context)
    {
        super(context, "-----");
        statusImpl = impl;
    }

    /**
     * Lets a caller resume mid-element; passing 3, for example, skips the lang lookup and treats
     * the next text as the status.
     */
    protected ClientstatusTypeImpl$Unmarshaller(ClientstatusTypeImpl impl, UnmarshallingContext context, int state)
    {
        this(impl, context);
        this.state = state;
    }

    /**
     * Reports the object this handler fills, so the context can link it to the surrounding
     * content.
     */
    public Object owner()
    {
        return statusImpl;
    }

    public void enterElement(String uri, String localName, String qname, Attributes atts)
        throws SAXException
    {
        // state 0 moves on to state 3 and dispatches the event again
        while (true)
        {
            switch (state)
            {
            case 0: // '\0'
                int idx;
                // Eating the attribute removes it from the context so it is consumed only once;
                // the loop then dispatches the same event again in state 3.
                if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
                {
                    applyLang(context.eatAttribute(idx));
                    state = 3;
                    continue;
                } else
                {
                    state = 3;
                    continue;
                }
            // States 1 to 3 leave element starts to the superclass, since this content model has
            // no child elements.
            default:
                super.enterElement(uri, localName, qname, atts);
                return;
            // State 4 means the content is finished, so the event is replayed on the parent
            // handler.
            case 4: // '\004'
                revertToParentFromEnterElement(uri, localName, qname, atts);
                return;
            }
        }
    }

    /**
     * Collapses runs of whitespace and trims the ends, so " en  US " becomes "en US"; a conversion
     * failure is reported rather than thrown.
     */
    private void applyLang(String value)
        throws SAXException
    {
        try
        {
            statusImpl.lang = WhiteSpaceProcessor.collapse(value);
        }
        catch (Exception e)
        {
            handleParseConversionException(e);
        }
    }

    public void leaveElement(String uri, String localName, String qname)
        throws SAXException
    {
        int idx;
        while (true)
        {
            switch (state)
            {
            case 0: // '\0'
                // Runs the same lookup as enterElement, so an empty element still records its lang
                // before moving on.
                if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
                {
                    applyLang(context.eatAttribute(idx));
                    state = 3;
                    continue;
                } else
                {
                    state = 3;
                    continue;
                }
            default:
                super.leaveElement(uri, localName, qname);
                return;
            case 4: // '\004'
                revertToParentFromLeaveElement(uri, localName, qname);
                return;
            }
        }
    }

    public void enterAttribute(String uri, String localName, String qname)
        throws SAXException
    {
        while (true)
        {
            switch (state)
            {
            case 0: // '\0'
                // Compares by identity, so it matches only when the parser supplies the same
                // String instances as these literals; a match moves to state 1 so the next text
                // event is taken as the attribute's value.
                if ("lang" == localName && "http://www.w3.org/XML/1998/namespace" == uri)
                {
                    state = 1;
                    return;
                } else
                {
                    // Any other attribute is not this element's lang, so it is redispatched in
                    // state 3.
                    state = 3;
                    continue;
                }

            case 4: // '\004'
                revertToParentFromEnterAttribute(uri, localName, qname);
                return;

            default:
                super.enterAttribute(uri, localName, qname);
                return;
            }
        }
    }

    public void leaveAttribute(String uri, String localName, String qname)
        throws SAXException
    {
        int idx;
        while (true)
        {
            switch (state)
            {
            case 0: // '\0'
                if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
                {
                    applyLang(context.eatAttribute(idx));
                    state = 3;
                    continue;
                } else
                {
                    state = 3;
                    continue;
                }

            default:
                super.leaveAttribute(uri, localName, qname);
                return;

            case 4: // '\004'
                revertToParentFromLeaveAttribute(uri, localName, qname);
                return;

            case 2: // '\002'
                // State 2 follows the lang value; leaving that attribute moves to state 3 for the
                // element text.
                if ("lang" == localName && "http://www.w3.org/XML/1998/namespace" == uri)
                {
                    state = 3;
                    return;
                } else
                {
                    super.leaveAttribute(uri, localName, qname);
                    return;
                }
            }
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        try
        {
            while (true)
            {
                switch (state)
                {
                case 0: // '\0'
                    int idx;
                    if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
                    {
                        applyLang(context.eatAttribute(idx));
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;

                // In state 1 the text is the lang attribute's value.
                case 1: // '\001'
                    applyLang(value);
                    state = 2;
                    return;

                // In state 3 the text is the status and is stored as given, without the whitespace
                // collapsing used for lang.
                case 3: // '\003'
                    setStatusText(value);
                    state = 4;
                    return;

                case 4: // '\004'
                    revertToParentFromText(value);
                    return;

                // This covers state 2, so any extra text inside the lang attribute after its value
                // is dropped.
                default:
                    return;
                }
            }
        }
        catch (RuntimeException e)
        {
            // Runtime failures while handling text are reported together with the text that caused
            // them.
            handleUnexpectedTextException(value, e);
        }
    }

    private void setStatusText(String value)
        throws SAXException
    {
        try
        {
            statusImpl.statusText = value;
        }
        catch (Exception e)
        {
            handleParseConversionException(e);
        }
    }

    /**
     * Set once in the constructor; every value parsed here is written into this object.
     */
    private final ClientstatusTypeImpl statusImpl;
}
