package net.rim.protocol.http.content.transcoder.configuration.impl;

public class InputImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Target object: owner() returns it and eatText1 writes its value field.
     */
    public final net.rim.protocol.http.content.transcoder.configuration.impl.InputImpl impl;

    public InputImpl$Unmarshaller(final net.rim.protocol.http.content.transcoder.configuration.impl.InputImpl impl, final net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    /**
     * Starting at, say, 2 skips the opening tag and text and waits directly for the closing input
     * tag.
     */
    public InputImpl$Unmarshaller(final net.rim.protocol.http.content.transcoder.configuration.impl.InputImpl impl, final net.rim.utility.jaxbruntime.UnmarshallingContext context, final int startState) {
        this(impl, context);
        this.c = startState;
    }

    public java.lang.Object owner() {
        return impl;
    }

    @Override
    public void enterElement(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname, final org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (this.c) {
        case  3 :
            this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
        case  0 :
            // Identity comparison: only the very String instances of these literals match,
            // otherwise the event goes to super.enterElement.
            if (((("input" == ___local)&&("http://www.blackberry.net" == ___uri))||(false))) {
                this.b.a(__atts, true);
                this.c = 1;
                return ;
            }
            break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (this.c) {
        case  3 :
            this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
        case  2 :
            if (((("input" == ___local)&&("http://www.blackberry.net" == ___uri))||(false))) {
                this.b.f();
                // After the closing tag, every later event is sent back to the parent by the
                // revertToParent methods.
                this.c = 3;
                return ;
            }
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (this.c) {
        case  3 :
            this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return ;
        default:
            break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (this.c) {
        case  3 :
            this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return ;
        default:
            break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(final java.lang.String value)
        throws org.xml.sax.SAXException
    {
        // There is no default case here, and case 1 uses break rather than return, but both reach
        // the same return, so text at 0 or 2 is dropped. A RuntimeException goes to
        // handleUnexpectedTextException.
        try {
            switch (this.c) {
            case  3 :
                this.revertToParentFromText(value);
                return ;
            case  1 :
                this.eatText1(value);
                this.c = 2;
                break;
            }
        } catch (java.lang.RuntimeException e) {
            this.handleUnexpectedTextException(value, e);
        }
        return ;
    }

    private void eatText1(final java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            // The raw text becomes the value as is, and any exception is passed to
            // handleParseConversionException.
            impl.value = value;
        } catch (java.lang.Exception e) {
            this.handleParseConversionException(e);
        }
    }

}
