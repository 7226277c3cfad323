package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

public class AddressImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    
    public final AddressImpl owner;
    
    public AddressImpl$Unmarshaller(AddressImpl owner, UnmarshallingContext context) {
        super(context, "------");
        this.owner = owner;
    }
    
    public AddressImpl$Unmarshaller(AddressImpl owner, UnmarshallingContext context, int cookie) {
        this(owner, context);
        this.cookie = cookie;
    }
    
    public Object owner() {
        return owner;
    }
    
    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        int attIdx;
        while (true) {
            switch (cookie) {
                case  5 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  0 :
                    if ((cookie == 0)&&("address" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        cookie = 1;
                        return ;
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "address-value");
                    if (attIdx >= 0) {
                        parseAddress(context.eatAttribute(attIdx));
                        cookie = 4;
                        continue ;
                    }
                    break;
            }
            break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    // Stores the collapsed address value on the owner
    private void parseAddress(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            owner.address = WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }
    
    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int attIdx;
        while (true) {
            switch (cookie) {
                case  1 :
                    attIdx = context.getAttribute("", "address-value");
                    if (attIdx >= 0) {
                        parseAddress(context.eatAttribute(attIdx));
                        cookie = 4;
                        continue ;
                    }
                    break;
                case  5 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  4 :
                    if ((cookie == 4)&&("address" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        cookie = 5;
                        return ;
                    }
                    break;
            }
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }
    
    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (cookie) {
            case  1 :
                if ((cookie == 1)&&("address-value" == ___local)&&("" == ___uri)) {
                    cookie = 2;
                    return ;
                }
                break;
            case  5 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int attIdx;
        while (true) {
            switch (cookie) {
                case  1 :
                    attIdx = context.getAttribute("", "address-value");
                    if (attIdx >= 0) {
                        parseAddress(context.eatAttribute(attIdx));
                        cookie = 4;
                        continue ;
                    }
                    break;
                case  5 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  3 :
                    if ((cookie == 3)&&("address-value" == ___local)&&("" == ___uri)) {
                        cookie = 4;
                        return ;
                    }
                    break;
            }
            break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }
    
    @Override
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        int attIdx;
        try {
            while (true) {
                switch (cookie) {
                    case  1 :
                        attIdx = context.getAttribute("", "address-value");
                        if (attIdx >= 0) {
                            parseAddress(context.eatAttribute(attIdx));
                            cookie = 4;
                            continue ;
                        }
                        break;
                    case  5 :
                        revertToParentFromText(value);
                        return ;
                    case  2 :
                        parseAddress(value);
                        cookie = 3;
                        return ;
                }
                break;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
    
}
