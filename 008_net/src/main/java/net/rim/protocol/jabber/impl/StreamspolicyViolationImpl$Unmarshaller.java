package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamspolicyViolationImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    public final StreamspolicyViolationImpl impl;
    
    public StreamspolicyViolationImpl$Unmarshaller(StreamspolicyViolationImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }
    
    public StreamspolicyViolationImpl$Unmarshaller(StreamspolicyViolationImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        super.state = startState;
    }
    
    public java.lang.Object owner() {
        return impl;
     }
    
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (super.state) {
            case  0 :
                if (("policy-violation" == ___local)&&("" == ___uri)) {
                    super.context.pushAttributes(__atts, true);
                    super.state = 1;
                    return ;
                }
                break;
            case  3 :
                super.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        switch (super.state) {
            case  3 :
                super.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            case  2 :
                if (("policy-violation" == ___local)&&("" == ___uri)) {
                    super.context.popAttributes();
                    super.state = 3;
                    return ;
                }
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }
    
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        switch (super.state) {
            case  3 :
                super.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        switch (super.state) {
            case  3 :
                super.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }
    
    public void handleText(java.lang.String value)
        throws SAXException
    {
        try {
            switch (super.state) {
                case  3 :
                    super.revertToParentFromText(value);
                    return ;
                case  1 :
                    storeText(value);
                    super.state = 2;
                    break;
            }
        } catch (java.lang.RuntimeException e) {
            super.handleUnexpectedTextException(value, e);
        }
    }
    
    private void storeText(java.lang.String value)
        throws SAXException
    {
        try {
            impl.value = value;
        } catch (java.lang.Exception e) {
            super.handleParseConversionException(e);
        }
    }
    
}
