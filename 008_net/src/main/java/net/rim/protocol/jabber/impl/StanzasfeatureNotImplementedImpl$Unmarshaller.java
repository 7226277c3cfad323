package net.rim.protocol.jabber.impl;

public class StanzasfeatureNotImplementedImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public StanzasfeatureNotImplementedImpl$Unmarshaller(StanzasfeatureNotImplementedImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext ctxt) {
        super(ctxt, "----");
        this.impl = impl;
    }
    
    public StanzasfeatureNotImplementedImpl$Unmarshaller(StanzasfeatureNotImplementedImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext ctxt, int startState) {
        this(impl, ctxt);
        this.state = startState;
    }
    
    public Object owner() {
        return impl;
    }
    
    public final StanzasfeatureNotImplementedImpl impl;
    
    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (state) {
        case  0 :
            if (("feature-not-implemented" == ___local)&&("" == ___uri)) {
                context.pushAttributes(__atts, true );
                state = 1;
                return ;
            }
            break;
        case  3 :
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
        case  2 :
            if (("feature-not-implemented" == ___local)&&("" == ___uri)) {
                context.popAttributes();
                state = 3;
                return ;
            }
            break;
        case  3 :
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }
    
    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
        case  3 :
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
        case  3 :
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }
    
    @Override
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (state) {
            case  3 :
                revertToParentFromText(value);
                return ;
            case  1 :
                storeText(value);
                state = 2;
                return ;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
            return ;
        }
        
    }
    
    private void storeText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.value = ((java.lang.String)value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }
    
}
