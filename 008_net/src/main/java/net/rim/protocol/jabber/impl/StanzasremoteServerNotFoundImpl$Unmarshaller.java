package net.rim.protocol.jabber.impl;

public class StanzasremoteServerNotFoundImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{
    public final net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl impl;
    
    public StanzasremoteServerNotFoundImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl _impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.impl = _impl;
    }
    
    public StanzasremoteServerNotFoundImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl _impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(_impl,context);
        state = startState;
    }
    
    public java.lang.Object owner() {
        return impl;
    }
    
    @Override
    public void enterElement(java.lang.String uri, java.lang.String local, java.lang.String qname, org.xml.sax.Attributes atts)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 0:
                if (("remote-server-not-found" == local)&&("" == uri)) {
                    context.pushAttributes(atts, true);
                    state = 1;
                    return ;
                }
                break;
            case 3:
                revertToParentFromEnterElement(uri, local, qname, atts);
                return ;
        }
        super.enterElement(uri, local, qname, atts);
    }
    
    @Override
    public void leaveElement(java.lang.String uri, java.lang.String local, java.lang.String qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 2:
                if (("remote-server-not-found" == local)&&("" == uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case 3:
                revertToParentFromLeaveElement(uri, local, qname);
                return ;
        }
        super.leaveElement(uri, local, qname);
    }
    
    @Override
    public void enterAttribute(java.lang.String uri, java.lang.String local, java.lang.String qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromEnterAttribute(uri, local, qname);
                return ;
            default:
                super.enterAttribute(uri, local, qname);
                break;
        }
    }
    
    @Override
    public void leaveAttribute(java.lang.String uri, java.lang.String local, java.lang.String qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromLeaveAttribute(uri, local, qname);
                return ;
            default:
                super.leaveAttribute(uri, local, qname);
                break;
        }
    }
    
    @Override
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (state) {
                case 3:
                    revertToParentFromText(value);
                    return ;
                case 1:
                    storeRemoteServer(value);
                    state = 2;
                    return ;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
    
    private void storeRemoteServer(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.remoteServer = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }
    
}
