package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusqueryMessageImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    public final StatusqueryMessageImpl impl;

    public StatusqueryMessageImpl$Unmarshaller(StatusqueryMessageImpl impl, UnmarshallingContext context) {
        super(context, "-------");
        this.impl = impl;
    }

    public StatusqueryMessageImpl$Unmarshaller(StatusqueryMessageImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }

    public Object owner() {
        return impl;
    }

    // States that change without consuming the event re-dispatch it through the loop.
    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
        while (true) {
            switch (state) {
                case 0:
                    if (("statusquery-message" == ___local) && ("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    int attributeIndex = context.getAttribute("", "push-id");
                    if (attributeIndex >= 0) {
                        parsePushId(context.eatAttribute(attributeIndex));
                        state = 4;
                        continue;
                    }
                    break;
                case 4:
                    if (("address" == ___local) && ("" == ___uri)) {
                        impl.getAddresses().add(((AddressImpl) spawnChildFromEnterElement((AddressImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    state = 5;
                    continue;
                case 5:
                    if (("address" == ___local) && ("" == ___uri)) {
                        impl.getAddresses().add(((AddressImpl) spawnChildFromEnterElement((AddressImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    break;
                case 6:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return;
        }
    }

    private void parsePushId(String value)
            throws SAXException {
        String s;
        try {
            s = WhiteSpaceProcessor.replace(value);
            impl.pushId = s;
        } catch (Exception e) {
            handleParseConversionException(e);
            return;
        }
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException {
        while (true) {
            switch (state) {
                case 1:
                    int attributeIndex = context.getAttribute("", "push-id");
                    if (attributeIndex >= 0) {
                        parsePushId(context.eatAttribute(attributeIndex));
                        state = 4;
                        continue;
                    }
                    break;
                case 4:
                    state = 5;
                    continue;
                case 5:
                    if (("statusquery-message" == ___local) && ("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;
                case 6:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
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
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
        while (true) {
            switch (state) {
                case 1:
                    int attributeIndex = context.getAttribute("", "push-id");
                    if (attributeIndex >= 0) {
                        parsePushId(context.eatAttribute(attributeIndex));
                        state = 4;
                        continue;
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
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void handleText(String value)
            throws SAXException {
        try {
            while (true) {
                switch (state) {
                    case 1:
                        int attributeIndex = context.getAttribute("", "push-id");
                        if (attributeIndex >= 0) {
                            parsePushId(context.eatAttribute(attributeIndex));
                            state = 4;
                            continue;
                        }
                        return;
                    case 2:
                        parsePushId(value);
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
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }

    }
}
