package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States: 0 before the element, 1 in its start tag, 2-3 inside the push-id attribute,
// 4-5 reading address children, 6 after the end tag.
public class CancelMessageImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public Object owner()
    {
        return cancelMessage;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        while (true) {
            switch (state) {
            case 0:
                if (("cancel-message" == ___local) && ("" == ___uri)) {
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                break;

            case 1:
                {
                    int ___idx = context.getAttribute("", "push-id");
                    if (___idx >= 0) {
                        setPushId(context.eatAttribute(___idx));
                        state = 4;
                        continue;
                    }
                }
                break;

            case 4:
                if (("address" == ___local) && ("" == ___uri)) {
                    cancelMessage.getAddresses().add((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement(net.rim.protocol.pap.pap10.impl.AddressImpl.class, 5, ___uri, ___local, ___qname, __atts));
                    return;
                }
                state = 5;
                continue;

            case 5:
                if (("address" == ___local) && ("" == ___uri)) {
                    cancelMessage.getAddresses().add((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement(net.rim.protocol.pap.pap10.impl.AddressImpl.class, 5, ___uri, ___local, ___qname, __atts));
                    return;
                }
                break;

            case 6:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            default:
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return;
        }
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
            case 1:
                {
                    int ___idx = context.getAttribute("", "push-id");
                    if (___idx >= 0) {
                        setPushId(context.eatAttribute(___idx));
                        state = 4;
                        continue;
                    }
                }
                break;

            case 4:
                state = 5;
                continue;

            case 5:
                if (("cancel-message" == ___local) && ("" == ___uri)) {
                    context.popAttributes();
                    state = 6;
                    return;
                }
                break;

            case 6:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;

            default:
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
            case 1:
                if (("push-id" == ___local) && ("" == ___uri)) {
                    state = 2;
                    return;
                }
                break;

            case 4:
                state = 5;
                continue;

            case 6:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;

            default:
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
            case 1:
                {
                    int ___idx = context.getAttribute("", "push-id");
                    if (___idx >= 0) {
                        setPushId(context.eatAttribute(___idx));
                        state = 4;
                        continue;
                    }
                }
                break;

            case 3:
                if (("push-id" == ___local) && ("" == ___uri)) {
                    state = 4;
                    return;
                }
                break;

            case 4:
                state = 5;
                continue;

            case 6:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;

            default:
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        try {
            while (true) {
                switch (state) {
                case 1:
                    {
                        int ___idx = context.getAttribute("", "push-id");
                        if (___idx >= 0) {
                            setPushId(context.eatAttribute(___idx));
                            state = 4;
                            continue;
                        }
                    }
                    return;

                case 2:
                    setPushId(value);
                    state = 3;
                    return;

                case 4:
                    state = 5;
                    continue;

                case 6:
                    revertToParentFromText(value);
                    return;

                default:
                    return;
                }
            }
        }
        catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void setPushId(String value)
        throws SAXException
    {
        try {
            cancelMessage.pushId = WhiteSpaceProcessor.replace(value);
        }
        catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    public CancelMessageImpl$Unmarshaller(CancelMessageImpl cancelMessage, UnmarshallingContext context1) {
        super(context1, "-------");
        this.cancelMessage = cancelMessage;
    }

    public CancelMessageImpl$Unmarshaller(CancelMessageImpl cancelMessage, UnmarshallingContext context1, int init) {
        this(cancelMessage, context1);
        state = init;
    }

    public final CancelMessageImpl cancelMessage;
}
