package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelResultImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    public final CancelResultImpl impl;

    public CancelResultImpl$Unmarshaller(CancelResultImpl impl, UnmarshallingContext context) {
        super(context, "----------");
        this.impl = impl;
    }

    public CancelResultImpl$Unmarshaller(CancelResultImpl impl, UnmarshallingContext context, int restoreFrom) {
        this(impl, context);
        this.state = restoreFrom;
    }

    public Object owner() {
        return (impl);
    }

    @Override
    public void enterElement(final String ___uri, final String ___local, final String ___qname, final Attributes __atts)
        throws SAXException
    {
        switch (this.state) {
            case  0:
                if ((("cancel-result" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(__atts, false);
                    this.state = 1;
                    return ;
                } else {
                    break;
                }
            case  1:
                {
                    int idx = context.getAttribute("", "code");
                    if (idx >= 0) {
                        this.parseCode(context.eatAttribute(idx));
                        this.state = 4;
                        this.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                }
            case  4:
                {
                    int idx = context.getAttribute("", "desc");
                    if (idx >= 0) {
                        this.parseDesc(context.eatAttribute(idx));
                        this.state = 7;
                        this.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    this.state = 7;
                    this.enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
            case  7:
                if ((("address" == ___local)&&("" == ___uri))) {
                    impl.getAddresses().add(((AddressImpl)this.spawnChildFromEnterElement((AddressImpl.class), 8, ___uri, ___local, ___qname, __atts)));
                    return ;
                } else {
                    this.state = 8;
                }
                this.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            case  8:
                if ((("address" == ___local)&&("" == ___uri))) {
                    impl.getAddresses().add(((AddressImpl)this.spawnChildFromEnterElement((AddressImpl.class), 8, ___uri, ___local, ___qname, __atts)));
                    return ;
                } else {
                    break;
                }
            case  9:
                this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    private void parseCode(String value)
        throws SAXException
    {
        try {
            impl.code = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseDesc(String value)
        throws SAXException
    {
        try {
            impl.desc = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override
    public void leaveElement(final String ___uri, final String ___local, final String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  1:
                {
                    int idx = context.getAttribute("", "code");
                    if (idx >= 0) {
                        this.parseCode(context.eatAttribute(idx));
                        this.state = 4;
                        this.leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                }
            case  4:
                {
                    int idx = context.getAttribute("", "desc");
                    if (idx >= 0) {
                        this.parseDesc(context.eatAttribute(idx));
                        this.state = 7;
                        this.leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    this.state = 7;
                    this.leaveElement(___uri, ___local, ___qname);
                    return ;
                }
            case  7:
                this.state = 8;
                this.leaveElement(___uri, ___local, ___qname);
                return ;
            case  8:
                if ((("cancel-result" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    this.state = 9;
                    return ;
                } else {
                    break;
                }
            case  9:
                this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  1:
                if ((("code" == ___local)&&("" == ___uri))) {
                    this.state = 2;
                    return ;
                } else {
                    break;
                }
            case  4:
                if ((("desc" == ___local)&&("" == ___uri))) {
                    this.state = 5;
                    return ;
                }
                this.state = 7;
                this.enterAttribute(___uri, ___local, ___qname);
                return ;
            case  7:
                this.state = 8;
                this.enterAttribute(___uri, ___local, ___qname);
                return ;
            case  9:
                this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  1:
                {
                    int idx = context.getAttribute("", "code");
                    if (idx >= 0) {
                        this.parseCode(context.eatAttribute(idx));
                        this.state = 4;
                        this.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                }
            case  3:
                if ((("code" == ___local)&&("" == ___uri))) {
                    this.state = 4;
                    return ;
                }
                break;
            case  4:
                {
                    int idx = context.getAttribute("", "desc");
                    if (idx >= 0) {
                        this.parseDesc(context.eatAttribute(idx));
                        this.state = 7;
                        this.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    this.state = 7;
                    this.leaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
            case  6:
                if ((("desc" == ___local)&&("" == ___uri))) {
                    this.state = 7;
                    return ;
                }
                break;
            case  7:
                this.state = 8;
                this.leaveAttribute(___uri, ___local, ___qname);
                return ;
            case  9:
                this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(final String value)
        throws SAXException
    {
        try {
            switch (this.state) {
                case  1:
                    {
                        int idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            this.parseCode(context.eatAttribute(idx));
                            this.state = 4;
                            this.handleText(value);
                            return ;
                        }
                        break;
                    }
                case  2:
                    this.parseCode(value);
                    this.state = 3;
                    return ;
                case  4:
                    {
                        int idx = context.getAttribute("", "desc");
                        if (idx >= 0) {
                            this.parseDesc(context.eatAttribute(idx));
                            this.state = 7;
                            this.handleText(value);
                            return ;
                        }
                        this.state = 7;
                        this.handleText(value);
                        return ;
                    }
                case  5:
                    this.parseDesc(value);
                    this.state = 6;
                    return ;
                case  7:
                    this.state = 8;
                    this.handleText(value);
                    return ;
                case  9:
                    this.revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

}
