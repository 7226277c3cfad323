package net.rim.protocol.jabber.impl;

public class StreamsunsupportedVersionImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public final net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl impl;

    public StreamsunsupportedVersionImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    public StreamsunsupportedVersionImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }

    public java.lang.Object owner() {
        return impl;
    }

    // State 3 means the element has been fully read; further events go back to the parent.
    @Override
    public void enterElement(String $___ns, String $__local, String $__qname, org.xml.sax.Attributes $attrs)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 0:
                if (("unsupported-version" == $__local)&&("" == $___ns)) {
                    context.pushAttributes($attrs, true);
                    state = 1;
                    return ;
                }
                break;
            case 3:
                revertToParentFromEnterElement($___ns, $__local, $__qname, $attrs);
                return ;
        }
        super.enterElement($___ns, $__local, $__qname, $attrs);
    }

    @Override
    public void leaveElement(String $___ns, String $__local, String $__qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 2:
                if (("unsupported-version" == $__local)&&("" == $___ns)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case 3:
                revertToParentFromLeaveElement($___ns, $__local, $__qname);
                return ;
        }
        super.leaveElement($___ns, $__local, $__qname);
    }

    @Override
    public void enterAttribute(String $___ns, String $__local, String $__qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromEnterAttribute($___ns, $__local, $__qname);
                return ;
        }
        super.enterAttribute($___ns, $__local, $__qname);
    }

    @Override
    public void leaveAttribute(String $___ns, String $__local, String $__qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromLeaveAttribute($___ns, $__local, $__qname);
                return ;
        }
        super.leaveAttribute($___ns, $__local, $__qname);
    }

    @Override
    public void handleText(String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (state) {
                case 1:
                    setValue(value);
                    state = 2;
                    return ;
                case 3:
                    revertToParentFromText(value);
                    return ;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void setValue(String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
