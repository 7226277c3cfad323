package net.rim.protocol.jabber.impl;

// States: 0 = before the element, 1 = awaiting its text, 2 = awaiting its end tag, 3 = done.
public class StanzasjidMalformedImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{


    public java.lang.Object owner() {
        return impl;
    }

    public final net.rim.protocol.jabber.impl.StanzasjidMalformedImpl impl;

    public StanzasjidMalformedImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasjidMalformedImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    public StanzasjidMalformedImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasjidMalformedImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(impl, context);
        this.state = startState;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            case  0 :
                if ((("jid-malformed" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            case  2 :
                if ((("jid-malformed" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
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
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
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
    public void handleText(String value)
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
        }
    }

    private void storeText(String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
