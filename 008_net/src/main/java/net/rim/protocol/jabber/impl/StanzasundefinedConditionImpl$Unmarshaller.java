package net.rim.protocol.jabber.impl;

// States: 0 = before the element, 1 = awaiting its text, 2 = awaiting its end tag, 3 = done.
public class StanzasundefinedConditionImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public final StanzasundefinedConditionImpl this$0;

    public StanzasundefinedConditionImpl$Unmarshaller(StanzasundefinedConditionImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this$0 = impl;
    }

    public StanzasundefinedConditionImpl$Unmarshaller(StanzasundefinedConditionImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int cookie) {
        this(impl, context);
        this.state = cookie;
    }

    public java.lang.Object owner() {
        return this$0;
    }

    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  0 :
                if (("undefined-condition" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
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
                if (("undefined-condition" == ___local)&&("" == ___uri)) {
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
                case  1 :
                    storeValue(value);
                    state = 2;
                    return ;
                case  3 :
                    revertToParentFromText(value);
                default:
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
            this$0.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
