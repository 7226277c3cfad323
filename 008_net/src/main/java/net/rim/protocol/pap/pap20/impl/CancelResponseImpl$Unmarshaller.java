package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    public final CancelResponseImpl cancelResponse;
    
    public CancelResponseImpl$Unmarshaller(CancelResponseImpl cancelResponse, UnmarshallingContext context) {
        super(context, "-------");
        this.cancelResponse = cancelResponse;
    }
    
    public CancelResponseImpl$Unmarshaller(CancelResponseImpl cancelResponse, UnmarshallingContext context, int startState) {
        this(cancelResponse, context);
        this.state = startState;
    }
    
    public Object owner() {
        return cancelResponse;
    }
    
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        TODO:
        while (true) {
            switch (this.state) {
                case  0 :
                    {
                        if (("cancel-response" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            this.state = 1;
                            return ;
                        }
                        break;
                    }
                case  4 :
                    {
                        if (("cancel-result" == ___local)&&("" == ___uri)) {
                            this.cancelResponse.getCancelResults().add(((CancelResultImpl)spawnChildFromEnterElement((CancelResultImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    }
                case  5 :
                    {
                        if (("cancel-result" == ___local)&&("" == ___uri)) {
                            this.cancelResponse.getCancelResults().add(((CancelResultImpl)spawnChildFromEnterElement((CancelResultImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    }
                case  1 :
                    {
                        int ai = context.getAttribute("", "push-id");
                        if (ai >= 0) {
                            setPushId(context.eatAttribute(ai));
                            this.state = 4;
                            continue TODO;
                        }
                        break;
                    }
                case  6 :
                    {
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            break;
        }
    }
    
    private void setPushId(String value)
        throws SAXException
    {
        try {
            cancelResponse.pushId = ((String) WhiteSpaceProcessor.replace(value) );
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }
    
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        TODO:
        while (true) {
            switch (this.state) {
                case  5 :
                    {
                        if (("cancel-response" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            this.state = 6;
                            return ;
                        }
                        break;
                    }
                case  1 :
                    {
                        int ai = context.getAttribute("", "push-id");
                        if (ai >= 0) {
                            setPushId(context.eatAttribute(ai));
                            this.state = 4;
                            continue TODO;
                        }
                        break;
                    }
                case  6 :
                    {
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    }
            }
            super.leaveElement(___uri, ___local, ___qname);
            break;
        }
    }
    
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  1 :
                {
                    if (("push-id" == ___local)&&("" == ___uri)) {
                        this.state = 2;
                        return ;
                    }
                    break;
                }
            case  6 :
                {
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                }
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        TODO:
        while (true) {
            switch (this.state) {
                case  1 :
                    {
                        int ai = context.getAttribute("", "push-id");
                        if (ai >= 0) {
                            setPushId(context.eatAttribute(ai));
                            this.state = 4;
                            continue TODO;
                        }
                        break;
                    }
                case  3 :
                    {
                        if (("push-id" == ___local)&&("" == ___uri)) {
                            this.state = 4;
                            return ;
                        }
                        break;
                    }
                case  6 :
                    {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            break;
        }
    }
    
    public void handleText(String value)
        throws SAXException
    {
        try {
            TODO:
            while (true) {
                switch (this.state) {
                    case  2 :
                        {
                            setPushId(value);
                            this.state = 3;
                            return ;
                        }
                    case  1 :
                        {
                            int ai = context.getAttribute("", "push-id");
                            if (ai >= 0) {
                                setPushId(context.eatAttribute(ai));
                                this.state = 4;
                                continue TODO;
                            }
                            return ;
                        }
                    case  6 :
                        {
                            revertToParentFromText(value);
                            return ;
                        }
                }
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
}
