package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SaslabortImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final SaslabortImpl impl;

    public SaslabortImpl$Unmarshaller(SaslabortImpl impl, UnmarshallingContext context) {
        this.impl = impl;
        super(context, "----");
    }

    public SaslabortImpl$Unmarshaller(SaslabortImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        this.state = startState;
    }

    public Object owner() {
        return impl;
    }

    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  0:
                if (("abort" == ___local) && ("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            case  3:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        switch (state) {
            case  2:
                if (("abort" == ___local) && ("" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(java.lang.String value)
        throws SAXException
    {
        try {
            switch (state) {
                case  1:
                    storeValue(value);
                    state = 2;
                    return ;
                case  3:
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void storeValue(java.lang.String value)
        throws SAXException
    {
        try {
            impl.value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
