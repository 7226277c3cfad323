package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasnotAllowedImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch(this.state)
        {
        case 0: 
            if(("not-allowed" == ___local) && ("" == ___uri))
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
        switch(this.state)
        {
        case 2: 
            if(("not-allowed" == ___local) && ("" == ___uri))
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
        switch(this.state)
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
        switch(this.state)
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
            switch(this.state)
            {
            case 1: 
                storeValue(value);
                state = 2;
                return;

            case 3: 
                revertToParentFromText(value);
                return;
            }
        }
        catch(RuntimeException e)
        {
            handleUnexpectedTextException(value, e);
        }
    }

    public java.lang.Object owner()
    {
        return impl;
    }

    private void storeValue(String value)
        throws SAXException
    {
        try
        {
            impl.value = value;
        }
        catch(Exception e)
        {
            handleParseConversionException(e);
        }
    }

    public StanzasnotAllowedImpl$Unmarshaller(StanzasnotAllowedImpl impl, UnmarshallingContext context)
    {
        super(context, "----");
        this.impl = impl;
    }

    public StanzasnotAllowedImpl$Unmarshaller(StanzasnotAllowedImpl impl, UnmarshallingContext context, int startState)
    {
        this(impl, context);
        state = startState;
    }

    public final StanzasnotAllowedImpl impl;
}
