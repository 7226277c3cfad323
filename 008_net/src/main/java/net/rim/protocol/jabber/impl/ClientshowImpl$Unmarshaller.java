package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

public class ClientshowImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public final net.rim.protocol.jabber.impl.ClientshowImpl impl;

    public ClientshowImpl$Unmarshaller(net.rim.protocol.jabber.impl.ClientshowImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    public ClientshowImpl$Unmarshaller(net.rim.protocol.jabber.impl.ClientshowImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    public java.lang.Object owner() {
        return impl;
    }

    // States: 0 expects <show>, 1 expects its text, 2 expects </show>, 3 is done.
    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 0:
                if (("show" == ___local)&&("jabber:client" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            case 3:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            default:
                break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 2:
                if (("show" == ___local)&&("jabber:client" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case 3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            default:
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            default:
                break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            default:
                break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (state) {
                case 1:
                    setShowText(value);
                    state = 2;
                    break;
                case 3:
                    revertToParentFromText(value);
                    break;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void setShowText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.show = WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
