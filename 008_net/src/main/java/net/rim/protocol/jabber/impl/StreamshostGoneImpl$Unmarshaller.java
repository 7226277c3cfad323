package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;

// States: 0 = before <host-gone>, 1 = expecting text, 2 = expecting </host-gone>, 3 = done.
public class StreamshostGoneImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final StreamshostGoneImpl $__jaxb__outer;

    public Object owner() {
        return $__jaxb__outer;
    }

    public StreamshostGoneImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamshostGoneImpl outer, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.$__jaxb__outer = outer;
    }

    public StreamshostGoneImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamshostGoneImpl outer, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(outer, context);
        $__jaxb__state = startState;
    }

    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes attrs)
        throws org.xml.sax.SAXException
    {
        switch ($__jaxb__state) {
            case  0 :
                if ((("host-gone" == ___local)&&("" == ___uri))) {
                    $__jaxb__context.pushAttributes(attrs, true);
                    $__jaxb__state = 1;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, attrs);
    }

    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch ($__jaxb__state) {
            case  2 :
                if ((("host-gone" == ___local)&&("" == ___uri))) {
                    $__jaxb__context.popAttributes();
                    $__jaxb__state = 3;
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
        switch ($__jaxb__state) {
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
        switch ($__jaxb__state) {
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
            switch ($__jaxb__state) {
                case  1 :
                    storeText(value);
                    $__jaxb__state = 2;
                    return ;
                case  3 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void storeText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            $__jaxb__outer.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
