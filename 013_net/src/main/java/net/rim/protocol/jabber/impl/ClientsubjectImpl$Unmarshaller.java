package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClientsubjectImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public ClientsubjectImpl$Unmarshaller(ClientsubjectImpl impl, UnmarshallingContext context)
    {
        super(context, "----");
        subjectImpl = impl;
    }

    protected ClientsubjectImpl$Unmarshaller(ClientsubjectImpl impl, UnmarshallingContext context, int state)
    {
        this(impl, context);
        this.state = state;
    }

    public Object owner()
    {
        return subjectImpl;
    }

    public void enterElement(String uri, String localName, String qname, Attributes atts)
        throws SAXException
    {
        switch (state)
        {
        case 0: // '\0'
            // == compares references, so this matches only a jabber:client "subject" element whose
            // names are the same interned strings.
            if ("subject" == localName && "jabber:client" == uri)
            {
                // Attributes stay pushed until the matching end tag in state 2 pops them, so the
                // child can read xml:lang.
                context.pushAttributes(atts, true);
                state = 1;
                return;
            }
            break;

        case 1: // '\001'
            int idx;
            // When xml:lang is present, it is consumed and the event is passed to whatever handler
            // is current afterwards rather than handled here.
            if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
            {
                context.consumeAttribute(idx);
                context.getCurrentHandler().enterElement(uri, localName, qname, atts);
                return;
            }
            break;

        case 3: // '\003'
            revertToParentFromEnterElement(uri, localName, qname, atts);
            return;
        }
        super.enterElement(uri, localName, qname, atts);
    }

    public void leaveElement(String uri, String localName, String qname)
        throws SAXException
    {
        switch (state)
        {
        case 1: // '\001'
            int idx;
            if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
            {
                context.consumeAttribute(idx);
                context.getCurrentHandler().leaveElement(uri, localName, qname);
            } else
            {
                super.leaveElement(uri, localName, qname);
            }
            return;

        case 2: // '\002'
            if ("subject" == localName && "jabber:client" == uri)
            {
                // Balances the push made on entry; state 3 then hands all later events back to the
                // parent.
                context.popAttributes();
                state = 3;
                return;
            } else
            {
                super.leaveElement(uri, localName, qname);
                return;
            }

        case 3: // '\003'
            revertToParentFromLeaveElement(uri, localName, qname);
            return;

        default:
            super.leaveElement(uri, localName, qname);
            break;
        }
    }

    public void enterAttribute(String uri, String localName, String qname)
        throws SAXException
    {
        switch (state)
        {
        case 3: // '\003'
            revertToParentFromEnterAttribute(uri, localName, qname);
            return;

        case 1: // '\001'
            if ("lang" == localName && "http://www.w3.org/XML/1998/namespace" == uri)
            {
                // The child handler fills the same subjectImpl, and control returns here in state
                // 2.
                spawnChildFromEnterAttribute(new ClientsubjectTypeImpl$Unmarshaller(subjectImpl, context), 2, uri, localName, qname);
                return;
            }
            break;
        }
        super.enterAttribute(uri, localName, qname);
    }

    public void leaveAttribute(String uri, String localName, String qname)
        throws SAXException
    {
        int idx;
        switch (state)
        {
        case 1: // '\001'
            if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
            {
                context.consumeAttribute(idx);
                context.getCurrentHandler().leaveAttribute(uri, localName, qname);
            } else
            {
                super.leaveAttribute(uri, localName, qname);
            }
            return;

        case 3: // '\003'
            revertToParentFromLeaveAttribute(uri, localName, qname);
            return;

        case 2: // '\002'
        default:
            super.leaveAttribute(uri, localName, qname);
            break;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        try
        {
            switch (state)
            {
            case 1: // '\001'
                int idx;
                if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().text(value);
                } else
                {
                    // With no xml:lang, text alone starts the child handler, which also returns in
                    // state 2.
                    spawnChildFromText(new ClientsubjectTypeImpl$Unmarshaller(subjectImpl, context), 2, value);
                }
                return;

            case 3: // '\003'
                revertToParentFromText(value);
                return;

            // Text in states 0 and 2 is ignored.
            default:
                return;
            }
        }
        catch (RuntimeException e)
        {
            handleUnexpectedTextException(value, e);
        }
    }

    private final ClientsubjectImpl subjectImpl;
}
