package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResultnotificationMessageImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final ResultnotificationMessageImpl outer;

    public ResultnotificationMessageImpl$Unmarshaller(ResultnotificationMessageImpl owner, UnmarshallingContext context) {
        super(context, "-----------------------------");
        this.outer = owner;
    }

    public ResultnotificationMessageImpl$Unmarshaller(ResultnotificationMessageImpl owner, UnmarshallingContext context, int state) {
        this(owner, context);
        this.state = state;
    }

    public Object owner() {
        return outer;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        int idx;
        String $value;
        while (true) {
            switch (state) {
                default:
                    break;
                case  1:
                    idx = context.getAttribute("", "code");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeCode($value);
                        state = 4;
                        continue;
                    }
                    break;
                case  0:
                    if ((("resultnotification-message" == ___local)&&("" == ___uri))) {
                        context.pushAttributes(attrs, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  28:
                    this.revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return ;
                case  22:
                    idx = context.getAttribute("", "desc");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeDesc($value);
                        state = 25;
                        continue;
                    }
                    state = 25;
                    continue;
                case  27:
                    break;
                case  26:
                    if ((("quality-of-service" == ___local)&&("" == ___uri))) {
                        // -- Wait for Child Element: QualityOfService -- // 
                        // -- Start Child -- // 
                        this.outer.qualityOfService = ((QualityOfServiceImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl.class), 27, ___uri, ___local, ___qname, attrs));
                        return ;
                    }
                    state = 27;
                    continue;
                case  25:
                    if ((("address" == ___local)&&("" == ___uri))) {
                        // -- Wait for Child Element: Address -- // 
                        // -- Start Child -- // 
                        this.outer.address = ((AddressImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class), 26, ___uri, ___local, ___qname, attrs));
                        return ;
                    }
                    break;
                case  19:
                    idx = context.getAttribute("", "push-id");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storePushId($value);
                        state = 22;
                        continue;
                    }
                    break;
                case  16:
                    idx = context.getAttribute("", "sender-address");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeSenderAddress($value);
                        state = 19;
                        continue;
                    }
                    state = 19;
                    continue;
                case  13:
                    idx = context.getAttribute("", "sender-name");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeSenderName($value);
                        state = 16;
                        continue;
                    }
                    state = 16;
                    continue;
                case  10:
                    idx = context.getAttribute("", "event-time");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeEventTime($value);
                        state = 13;
                        continue;
                    }
                    state = 13;
                    continue;
                case  7:
                    idx = context.getAttribute("", "message-state");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    }
                    break;
                case  4:
                    idx = context.getAttribute("", "received-time");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeReceivedTime($value);
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
            }
            super.enterElement(___uri, ___local, ___qname, attrs);
            return ;
        }
    }

    private void storeEventTime(String value) throws SAXException {
        try {
            outer.eventTime = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx;
        String $value;
        while (true) {
            switch (state) {
                default:
                    break;
                case  1:
                    idx = context.getAttribute("", "code");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeCode($value);
                        state = 4;
                        continue;
                    }
                    break;
                case  28:
                    this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  22:
                    idx = context.getAttribute("", "desc");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeDesc($value);
                        state = 25;
                        continue;
                    }
                    state = 25;
                    continue;
                case  27:
                    if ((("resultnotification-message" == ___local)&&("" == ___uri))) {
                        // -- Wait for End-Tag -- // 
                        context.popAttributes();
                        state = 28;
                        return ;
                    }
                    break;
                case  26:
                    state = 27;
                    continue;
                case  19:
                    idx = context.getAttribute("", "push-id");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storePushId($value);
                        state = 22;
                        continue;
                    }
                    break;
                case  16:
                    idx = context.getAttribute("", "sender-address");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeSenderAddress($value);
                        state = 19;
                        continue;
                    }
                    state = 19;
                    continue;
                case  13:
                    idx = context.getAttribute("", "sender-name");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeSenderName($value);
                        state = 16;
                        continue;
                    }
                    state = 16;
                    continue;
                case  10:
                    idx = context.getAttribute("", "event-time");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeEventTime($value);
                        state = 13;
                        continue;
                    }
                    state = 13;
                    continue;
                case  7:
                    idx = context.getAttribute("", "message-state");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  4:
                    idx = context.getAttribute("", "received-time");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeReceivedTime($value);
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    private void storeDesc(String value) throws SAXException {
        try {
            outer.desc = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeSenderAddress(String value) throws SAXException {
        try {
            outer.senderAddress = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeReceivedTime(String value) throws SAXException {
        try {
            outer.receivedTime = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeCode(String value) throws SAXException {
        try {
            outer.code = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storePushId(String value) throws SAXException {
        try {
            outer.pushId = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeSenderName(String value) throws SAXException {
        try {
            outer.senderName = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                default:
                    break;
                case  28:
                    this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  22:
                    if ((("desc" == ___local)&&("" == ___uri))) {
                        state = 23;
                        return ;
                    }
                    state = 25;
                    continue;
                case  27:
                    break;
                case  26:
                    state = 27;
                    continue;
                case  25:
                    break;
                case  19:
                    if ((("push-id" == ___local)&&("" == ___uri))) {
                        state = 20;
                        return ;
                    }
                    break;
                case  16:
                    if ((("sender-address" == ___local)&&("" == ___uri))) {
                        state = 17;
                        return ;
                    }
                    state = 19;
                    continue;
                case  13:
                    if ((("sender-name" == ___local)&&("" == ___uri))) {
                        state = 14;
                        return ;
                    }
                    state = 16;
                    continue;
                case  10:
                    if ((("event-time" == ___local)&&("" == ___uri))) {
                        state = 11;
                        return ;
                    }
                    state = 13;
                    continue;
                case  7:
                    if ((("message-state" == ___local)&&("" == ___uri))) {
                        state = 8;
                        return ;
                    }
                    break;
                case  4:
                    if ((("received-time" == ___local)&&("" == ___uri))) {
                        state = 5;
                        return ;
                    }
                    state = 7;
                    continue;
                case  1:
                    if ((("code" == ___local)&&("" == ___uri))) {
                        state = 2;
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx;
        String $value;
        while (true) {
            switch (state) {
                default:
                    break;
                case  28:
                    this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  22:
                    idx = context.getAttribute("", "desc");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeDesc($value);
                        state = 25;
                        continue;
                    }
                    state = 25;
                    continue;
                case  24:
                    if ((("desc" == ___local)&&("" == ___uri))) {
                        state = 25;
                        return ;
                    }
                    break;
                case  27:
                    break;
                case  26:
                    state = 27;
                    continue;
                case  25:
                    break;
                case  21:
                    if ((("push-id" == ___local)&&("" == ___uri))) {
                        state = 22;
                        return ;
                    }
                    break;
                case  19:
                    idx = context.getAttribute("", "push-id");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storePushId($value);
                        state = 22;
                        continue;
                    }
                    break;
                case  18:
                    if ((("sender-address" == ___local)&&("" == ___uri))) {
                        state = 19;
                        return ;
                    }
                    break;
                case  16:
                    idx = context.getAttribute("", "sender-address");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeSenderAddress($value);
                        state = 19;
                        continue;
                    }
                    state = 19;
                    continue;
                case  15:
                    if ((("sender-name" == ___local)&&("" == ___uri))) {
                        state = 16;
                        return ;
                    }
                    break;
                case  13:
                    idx = context.getAttribute("", "sender-name");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeSenderName($value);
                        state = 16;
                        continue;
                    }
                    state = 16;
                    continue;
                case  12:
                    if ((("event-time" == ___local)&&("" == ___uri))) {
                        state = 13;
                        return ;
                    }
                    break;
                case  10:
                    idx = context.getAttribute("", "event-time");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeEventTime($value);
                        state = 13;
                        continue;
                    }
                    state = 13;
                    continue;
                case  9:
                    if ((("message-state" == ___local)&&("" == ___uri))) {
                        state = 10;
                        return ;
                    }
                    break;
                case  7:
                    idx = context.getAttribute("", "message-state");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  6:
                    if ((("received-time" == ___local)&&("" == ___uri))) {
                        state = 7;
                        return ;
                    }
                    break;
                case  4:
                    idx = context.getAttribute("", "received-time");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeReceivedTime($value);
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                case  3:
                    if ((("code" == ___local)&&("" == ___uri))) {
                        state = 4;
                        return ;
                    }
                    break;
                case  1:
                    idx = context.getAttribute("", "code");
                    if (idx >= 0) {
                        $value = context.eatAttribute(idx);
                        storeCode($value);
                        state = 4;
                        continue;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        int idx;
        String $value;
        try {
            while (true) {
                switch (state) {
                    default:
                        return ;
                    case  28:
                        this.revertToParentFromText(value);
                        return ;
                    case  26:
                        state = 27;
                        return ;
                    case  23:
                        storeDesc(value);
                        state = 24;
                        return ;
                    case  27:
                        return ;
                    case  25:
                        return ;
                    case  22:
                        idx = context.getAttribute("", "desc");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeDesc($value);
                            state = 25;
                            continue;
                        }
                        state = 25;
                        continue;
                    case  20:
                        storePushId(value);
                        state = 21;
                        return ;
                    case  19:
                        idx = context.getAttribute("", "push-id");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storePushId($value);
                            state = 22;
                            continue;
                        }
                        return ;
                    case  17:
                        storeSenderAddress(value);
                        state = 18;
                        return ;
                    case  16:
                        idx = context.getAttribute("", "sender-address");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeSenderAddress($value);
                            state = 19;
                            continue;
                        }
                        state = 19;
                        continue;
                    case  14:
                        storeSenderName(value);
                        state = 15;
                        return ;
                    case  13:
                        idx = context.getAttribute("", "sender-name");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeSenderName($value);
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    case  11:
                        storeEventTime(value);
                        state = 12;
                        return ;
                    case  10:
                        idx = context.getAttribute("", "event-time");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeEventTime($value);
                            state = 13;
                            continue;
                        }
                        state = 13;
                        continue;
                    case  8:
                        if (ResultnotificationMessageImpl.getMessageStateDatatype1().isValid(value, null)) {
                            storeMessageState1(value);
                            state = 9;
                            return ;
                        }
                        if (ResultnotificationMessageImpl.getMessageStateDatatype2().isValid(value, null)) {
                            storeMessageState2(value);
                            state = 9;
                            return ;
                        }
                        if (ResultnotificationMessageImpl.getMessageStateDatatype3().isValid(value, null)) {
                            storeMessageState3(value);
                            state = 9;
                            return ;
                        }
                        if (ResultnotificationMessageImpl.getMessageStateDatatype4().isValid(value, null)) {
                            storeMessageState4(value);
                            state = 9;
                            return ;
                        }
                        if (ResultnotificationMessageImpl.getMessageStateDatatype5().isValid(value, null)) {
                            storeMessageState5(value);
                            state = 9;
                            return ;
                        }
                        if (ResultnotificationMessageImpl.getMessageStateDatatype6().isValid(value, null)) {
                            storeMessageState6(value);
                            state = 9;
                            return ;
                        }
                        if (ResultnotificationMessageImpl.getMessageStateDatatype7().isValid(value, null)) {
                            storeMessageState7(value);
                            state = 9;
                            return ;
                        }
                        if (ResultnotificationMessageImpl.getMessageStateDatatype8().isValid(value, null)) {
                            storeMessageState8(value);
                            state = 9;
                            return ;
                        }
                        if (ResultnotificationMessageImpl.getMessageStateDatatype9().isValid(value, null)) {
                            storeMessageState9(value);
                            state = 9;
                            return ;
                        }
                        return ;
                    case  9:
                        return ;
                    case  7:
                        idx = context.getAttribute("", "message-state");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        return ;
                    case  6:
                        return ;
                    case  5:
                        storeReceivedTime(value);
                        state = 6;
                        return ;
                    case  4:
                        idx = context.getAttribute("", "received-time");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeReceivedTime($value);
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    case  3:
                        return ;
                    case  2:
                        storeCode(value);
                        state = 3;
                        return ;
                    case  1:
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeCode($value);
                            state = 4;
                            continue;
                        }
                        return ;
                }
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void storeMessageState1(String value) throws SAXException {
        try {
            outer.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeMessageState2(String value) throws SAXException {
        try {
            outer.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeMessageState3(String value) throws SAXException {
        try {
            outer.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeMessageState4(String value) throws SAXException {
        try {
            outer.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeMessageState5(String value) throws SAXException {
        try {
            outer.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeMessageState6(String value) throws SAXException {
        try {
            outer.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeMessageState7(String value) throws SAXException {
        try {
            outer.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeMessageState8(String value) throws SAXException {
        try {
            outer.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeMessageState9(String value) throws SAXException {
        try {
            outer.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
