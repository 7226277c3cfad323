package net.rim.protocol.jabber.impl;

// States: 0 before the element, 1 expecting its text, 2 after the text, 3 element done.
public class StreamshostUnknownImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{
    public final net.rim.protocol.jabber.impl.StreamshostUnknownImpl impl;

    public StreamshostUnknownImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamshostUnknownImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    public StreamshostUnknownImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamshostUnknownImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
        this(impl, context);
        _cookie = state;
    }

    public java.lang.Object owner() {
        return impl;
    }

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (_cookie) {
            case  0 :
                if (("host-unknown" == ___local)&&("" == ___uri)) {
                    _ctxt.pushAttributes(__atts, true);
                    _cookie = 1;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (_cookie) {
            case  2 :
                if (("host-unknown" == ___local)&&("" == ___uri)) {
                    _ctxt.popAttributes();
                    _cookie = 3;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (_cookie) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (_cookie) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (_cookie) {
                case  1 :
                    storeValue(value);
                    _cookie = 2;
                    return ;
                case  3 :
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
            handleParseConversionException(e);
        }
    }

}
