package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * States: 0 before the element, 1 inside it awaiting text, 2 after the text, 3 done.
 */
public class StanzasregistrationRequiredImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    public final StanzasregistrationRequiredImpl impl;

    public StanzasregistrationRequiredImpl$Unmarshaller(StanzasregistrationRequiredImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    public StanzasregistrationRequiredImpl$Unmarshaller(StanzasregistrationRequiredImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        super.state = startState;
    }

    public Object owner() {
        return impl;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        int state = super.state;
        switch (state) {
            case  0 :
                if (("registration-required" == ___local)&&("" == ___uri)) {
                    super.context.pushAttributes(attrs, true);
                    super.state = 1;
                    return ;
                }
                break;
            case  3 :
                super.revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, attrs);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int state = super.state;
        switch (state) {
            case  2 :
                if (("registration-required" == ___local)&&("" == ___uri)) {
                    super.context.popAttributes();
                    super.state = 3;
                    return ;
                }
                break;
            case  3 :
                super.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int state = super.state;
        switch (state) {
            case  3 :
                super.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int state = super.state;
        switch (state) {
            case  3 :
                super.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        try {
            int state = super.state;
            switch (state) {
                case  1 :
                    storeValue(value);
                    super.state = 2;
                    return ;
                case  3 :
                    super.revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            super.handleUnexpectedTextException(value, e);
        }
    }

    private void storeValue(String value)
        throws SAXException
    {
        try {
            impl.value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
