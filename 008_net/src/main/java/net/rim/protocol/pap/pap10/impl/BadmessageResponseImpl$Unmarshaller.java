package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// State machine that fills a BadmessageResponseImpl from SAX events.
public class BadmessageResponseImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

    public final BadmessageResponseImpl impl;

    public BadmessageResponseImpl$Unmarshaller(BadmessageResponseImpl badmessageresponseimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "------------");
        impl = badmessageresponseimpl;
    }

    public BadmessageResponseImpl$Unmarshaller(BadmessageResponseImpl badmessageresponseimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(badmessageresponseimpl, unmarshallingcontext);
        state = i;
    }

    public Object owner()
    {
        return impl;
    }

    @Override
    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 0:
                if("badmessage-response" == s1 && "" == s)
                {
                    context.pushAttributes(attributes, false);
                    state = 1;
                    return;
                }
                break;
            case 1:
            {
                int i = context.getAttribute("", "code");
                if(i >= 0)
                {
                    String s3 = context.eatAttribute(i);
                    storeCode(s3);
                    state = 4;
                    continue;
                }
                break;
            }
            case 4:
            {
                int i = context.getAttribute("", "bad-message-fragment");
                if(i >= 0)
                {
                    String s4 = context.eatAttribute(i);
                    storeBadMessageFragment(s4);
                    state = 7;
                    continue;
                }
                state = 7;
                continue;
            }
            case 7:
            {
                int i = context.getAttribute("", "desc");
                if(i >= 0)
                {
                    String s5 = context.eatAttribute(i);
                    storeDesc(s5);
                    state = 10;
                    continue;
                }
                state = 10;
                continue;
            }
            case 11:
                revertToParentFromEnterElement(s, s1, s2, attributes);
                return;
            default:
                break;
            }
            super.enterElement(s, s1, s2, attributes);
            return;
        }
    }

    private void storeCode(String s)
        throws SAXException
    {
        try
        {
            impl.code = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    private void storeDesc(String s)
        throws SAXException
    {
        try
        {
            impl.desc = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    private void storeBadMessageFragment(String s)
        throws SAXException
    {
        try
        {
            impl.badMessageFragment = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    @Override
    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 1:
            {
                int i = context.getAttribute("", "code");
                if(i >= 0)
                {
                    String s3 = context.eatAttribute(i);
                    storeCode(s3);
                    state = 4;
                    continue;
                }
                break;
            }
            case 4:
            {
                int i = context.getAttribute("", "bad-message-fragment");
                if(i >= 0)
                {
                    String s4 = context.eatAttribute(i);
                    storeBadMessageFragment(s4);
                    state = 7;
                    continue;
                }
                state = 7;
                continue;
            }
            case 7:
            {
                int i = context.getAttribute("", "desc");
                if(i >= 0)
                {
                    String s5 = context.eatAttribute(i);
                    storeDesc(s5);
                    state = 10;
                    continue;
                }
                state = 10;
                continue;
            }
            case 10:
                if("badmessage-response" == s1 && "" == s)
                {
                    context.popAttributes();
                    state = 11;
                    return;
                }
                break;
            case 11:
                revertToParentFromLeaveElement(s, s1, s2);
                return;
            default:
                break;
            }
            super.leaveElement(s, s1, s2);
            return;
        }
    }

    @Override
    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 1:
                if("code" == s1 && "" == s)
                {
                    state = 2;
                    return;
                }
                break;
            case 4:
                if("bad-message-fragment" == s1 && "" == s)
                {
                    state = 5;
                    return;
                }
                state = 7;
                continue;
            case 7:
                if("desc" == s1 && "" == s)
                {
                    state = 8;
                    return;
                }
                state = 10;
                continue;
            case 11:
                revertToParentFromEnterAttribute(s, s1, s2);
                return;
            default:
                break;
            }
            super.enterAttribute(s, s1, s2);
            return;
        }
    }

    @Override
    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 1:
            {
                int i = context.getAttribute("", "code");
                if(i >= 0)
                {
                    String s3 = context.eatAttribute(i);
                    storeCode(s3);
                    state = 4;
                    continue;
                }
                break;
            }
            case 3:
                if("code" == s1 && "" == s)
                {
                    state = 4;
                    return;
                }
                break;
            case 4:
            {
                int i = context.getAttribute("", "bad-message-fragment");
                if(i >= 0)
                {
                    String s4 = context.eatAttribute(i);
                    storeBadMessageFragment(s4);
                    state = 7;
                    continue;
                }
                state = 7;
                continue;
            }
            case 6:
                if("bad-message-fragment" == s1 && "" == s)
                {
                    state = 7;
                    return;
                }
                break;
            case 7:
            {
                int i = context.getAttribute("", "desc");
                if(i >= 0)
                {
                    String s5 = context.eatAttribute(i);
                    storeDesc(s5);
                    state = 10;
                    continue;
                }
                state = 10;
                continue;
            }
            case 9:
                if("desc" == s1 && "" == s)
                {
                    state = 10;
                    return;
                }
                break;
            case 11:
                revertToParentFromLeaveAttribute(s, s1, s2);
                return;
            default:
                break;
            }
            super.leaveAttribute(s, s1, s2);
            return;
        }
    }

    @Override
    public void handleText(String s)
        throws SAXException
    {
        try
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                {
                    int i = context.getAttribute("", "code");
                    if(i >= 0)
                    {
                        String s3 = context.eatAttribute(i);
                        storeCode(s3);
                        state = 4;
                        continue;
                    }
                    return;
                }
                case 2:
                    storeCode(s);
                    state = 3;
                    return;
                case 4:
                {
                    int j = context.getAttribute("", "bad-message-fragment");
                    if(j >= 0)
                    {
                        String s4 = context.eatAttribute(j);
                        storeBadMessageFragment(s4);
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                }
                case 5:
                    storeBadMessageFragment(s);
                    state = 6;
                    return;
                case 7:
                {
                    int k = context.getAttribute("", "desc");
                    if(k >= 0)
                    {
                        String s5 = context.eatAttribute(k);
                        storeDesc(s5);
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                }
                case 8:
                    storeDesc(s);
                    state = 9;
                    return;
                case 11:
                    revertToParentFromText(s);
                    return;
                default:
                    return;
                }
            }
        }
        catch(RuntimeException runtimeexception)
        {
            handleUnexpectedTextException(s, runtimeexception);
            return;
        }
    }
}
