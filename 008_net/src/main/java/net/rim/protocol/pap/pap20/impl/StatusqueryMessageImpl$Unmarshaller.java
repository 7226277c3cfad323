package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusqueryMessageImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
    public final StatusqueryMessageImpl impl;

    public StatusqueryMessageImpl$Unmarshaller(StatusqueryMessageImpl statusqueryMessageImpl, UnmarshallingContext unmarshallingContext) {
        super(unmarshallingContext, "-------");
        this.impl = statusqueryMessageImpl;
    }

    public StatusqueryMessageImpl$Unmarshaller(StatusqueryMessageImpl statusqueryMessageImpl, UnmarshallingContext unmarshallingContext, int i) {
        this(statusqueryMessageImpl, unmarshallingContext);
        this.state = i;
    }

    @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    public Object owner() {
        return this.impl;
    }

    @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    public void enterElement(String str, String str2, String str3, Attributes attributes) throws SAXException {
        while (true) {
            switch (this.state) {
                case 0:
                    if ("statusquery-message" != str2 || "" != str) {
                        break;
                    } else {
                        this.context.pushAttributes(attributes, false);
                        this.state = 1;
                        return;
                    }
                case 1:
                    int index = this.context.getAttribute("", "push-id");
                    if (index < 0) {
                        break;
                    } else {
                        setPushId(this.context.eatAttribute(index));
                        this.state = 4;
                    }
                case 4:
                    if ("address" != str2 || "" != str) {
                        this.state = 5;
                    } else {
                        this.impl.getAddresses().add((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 5, str, str2, str3, attributes));
                        return;
                    }
                case 5:
                    if ("address" != str2 || "" != str) {
                        break;
                    } else {
                        this.impl.getAddresses().add((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 5, str, str2, str3, attributes));
                        return;
                    }
                case 6:
                    revertToParentFromEnterElement(str, str2, str3, attributes);
                    return;
            }
            super.enterElement(str, str2, str3, attributes);
            return;
        }
    }

    private void setPushId(String str) throws SAXException {
        try {
            this.impl.pushId = WhiteSpaceProcessor.replace(str);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    public void leaveElement(String str, String str2, String str3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 1:
                    int index = this.context.getAttribute("", "push-id");
                    if (index < 0) {
                        break;
                    } else {
                        setPushId(this.context.eatAttribute(index));
                        this.state = 4;
                    }
                case 4:
                    this.state = 5;
                case 5:
                    if ("statusquery-message" != str2 || "" != str) {
                        break;
                    } else {
                        this.context.popAttributes();
                        this.state = 6;
                        return;
                    }
                case 6:
                    revertToParentFromLeaveElement(str, str2, str3);
                    return;
            }
            super.leaveElement(str, str2, str3);
            return;
        }
    }

    @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    public void enterAttribute(String str, String str2, String str3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 1:
                    if ("push-id" != str2 || "" != str) {
                        break;
                    } else {
                        this.state = 2;
                        return;
                    }
                case 4:
                    this.state = 5;
                    break;
                case 6:
                    revertToParentFromEnterAttribute(str, str2, str3);
                    return;
            }
            super.enterAttribute(str, str2, str3);
            return;
        }
    }

    @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    public void leaveAttribute(String str, String str2, String str3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 1:
                    int index = this.context.getAttribute("", "push-id");
                    if (index < 0) {
                        break;
                    } else {
                        setPushId(this.context.eatAttribute(index));
                        this.state = 4;
                        continue;
                    }
                case 3:
                    if ("push-id" != str2 || "" != str) {
                        break;
                    } else {
                        this.state = 4;
                        return;
                    }
                case 4:
                    this.state = 5;
                    break;
                case 6:
                    revertToParentFromLeaveAttribute(str, str2, str3);
                    return;
            }
            super.leaveAttribute(str, str2, str3);
            return;
        }
    }

    @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    public void handleText(String str) throws SAXException {
        try {
            while (true) {
                switch (this.state) {
                    case 1:
                        int index = this.context.getAttribute("", "push-id");
                        if (index < 0) {
                            return;
                        }
                        setPushId(this.context.eatAttribute(index));
                        this.state = 4;
                        continue;
                    case 2:
                        setPushId(str);
                        this.state = 3;
                        return;
                    case 4:
                        this.state = 5;
                        break;
                    case 6:
                        revertToParentFromText(str);
                        return;
                    default:
                        return;
                }
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(str, e);
        }
    }
}
