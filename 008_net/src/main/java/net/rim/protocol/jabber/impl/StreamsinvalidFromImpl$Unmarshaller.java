package net.rim.protocol.jabber.impl;

// States: 0 expects the start tag, 1 expects the text, 2 expects the end tag, 3 hands events back to the parent.
public class StreamsinvalidFromImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{
    public final net.rim.protocol.jabber.impl.StreamsinvalidFromImpl impl;
    
    public StreamsinvalidFromImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsinvalidFromImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        this.impl = impl;
        super(context, "----");
    }
    
    public StreamsinvalidFromImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsinvalidFromImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(impl,context);
        this.state = startState;
    }
    
    public java.lang.Object owner() {
        return impl;
    }
    
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case (0) :
                if (("invalid-from" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            case (3) :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case (2) :
                if (("invalid-from" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case (3) :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }
    
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case (3) :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case (3) :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }
    
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (state) {
                case (1) :
                    storeValue(value);
                    state = 2;
                    return ;
                case (3) :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
    
    private void storeValue(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.value = value;
        } catch (java.lang.Exception e) {
            this.handleParseConversionException(e);
        }
    }
    
}
