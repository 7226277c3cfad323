package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;

public class StatusqueryResultImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl impl;

    public StatusqueryResultImpl$Unmarshaller(net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "-----------------");
        this.impl = impl;
    }

    public StatusqueryResultImpl$Unmarshaller(net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }

    public java.lang.Object owner() {
        return impl;
    }

    @Override
    public void enterElement(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname, org.xml.sax.Attributes $attrs)
        throws org.xml.sax.SAXException
    {
        // states that only move on to the next one loop around again
        while (true) {
            switch (state) {
                case  0 :
                    if ((("statusquery-result"  == $__local)&&("" == $__uri))) {
                        context.pushAttributes($attrs, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  4 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "message-state");
                        if ((attIdx >= 0)) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement($__uri, $__local, $__qname, $attrs);
                            return ;
                        }
                    }
                    break;
                case  1 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "code");
                        if ((attIdx >= 0)) {
                            assignCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue;
                        }
                    }
                    break;
                case  7 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "event-time");
                        if ((attIdx >= 0)) {
                            assignEventTime(context.eatAttribute(attIdx));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    }
                case  10 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "desc");
                        if ((attIdx >= 0)) {
                            assignDesc(context.eatAttribute(attIdx));
                            state = 13;
                            continue;
                        }
                        state = 13;
                        continue;
                    }
                case  13 :
                    if ((("address"  == $__local)&&("" == $__uri))) {
                        impl.getAddresses().add(((net.rim.protocol.pap.pap20.impl.AddressImpl)(spawnChildFromEnterElement(net.rim.protocol.pap.pap20.impl.AddressImpl.class, 14, $__uri, $__local, $__qname, $attrs))));
                        return ;
                    }
                    state = 14;
                    continue;
                case  14 :
                    if ((("address"  == $__local)&&("" == $__uri))) {
                        impl.getAddresses().add(((net.rim.protocol.pap.pap20.impl.AddressImpl)(spawnChildFromEnterElement(net.rim.protocol.pap.pap20.impl.AddressImpl.class, 14, $__uri, $__local, $__qname, $attrs))));
                        return ;
                    }
                    if ((("quality-of-service"  == $__local)&&("" == $__uri))) {
                        impl.qualityOfService = ((net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl)(spawnChildFromEnterElement(net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl.class, 15, $__uri, $__local, $__qname, $attrs)));
                        return ;
                    }
                    state = 15;
                    continue;
                case  16 :
                    revertToParentFromEnterElement($__uri, $__local, $__qname, $attrs);
                    return ;
                default:
                    break;
            }
            super.enterElement($__uri, $__local, $__qname, $attrs);
            return ;
        }
    }

    private void assignCode(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.code = WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void assignEventTime(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.eventTime = WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void assignDesc(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.desc = WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override
    public void leaveElement(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (state) {
                case  1 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "code");
                        if ((attIdx >= 0)) {
                            assignCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue;
                        }
                    }
                    break;
                case  16 :
                    revertToParentFromLeaveElement($__uri, $__local, $__qname);
                    return ;
                case  7 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "event-time");
                        if ((attIdx >= 0)) {
                            assignEventTime(context.eatAttribute(attIdx));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    }
                case  13 :
                    state = 14;
                    continue;
                case  10 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "desc");
                        if ((attIdx >= 0)) {
                            assignDesc(context.eatAttribute(attIdx));
                            state = 13;
                            continue;
                        }
                        state = 13;
                        continue;
                    }
                case  14 :
                    state = 15;
                    continue;
                case  4 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "message-state");
                        if ((attIdx >= 0)) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement($__uri, $__local, $__qname);
                            return ;
                        }
                    }
                    break;
                case  15 :
                    if ((("statusquery-result"  == $__local)&&("" == $__uri))) {
                        context.popAttributes();
                        state = 16;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.leaveElement($__uri, $__local, $__qname);
            return ;
        }
    }

    @Override
    public void enterAttribute(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (state) {
                case  4 :
                    if ((("message-state"  == $__local)&&("" == $__uri))) {
                        state = 5;
                        return ;
                    }
                    break;
                case  7 :
                    if ((("event-time"  == $__local)&&("" == $__uri))) {
                        state = 8;
                        return ;
                    }
                    state = 10;
                    continue;
                case  10 :
                    if ((("desc"  == $__local)&&("" == $__uri))) {
                        state = 11;
                        return ;
                    }
                    state = 13;
                    continue;
                case  13 :
                    state = 14;
                    continue;
                case  14 :
                    state = 15;
                    continue;
                case  1 :
                    if ((("code"  == $__local)&&("" == $__uri))) {
                        state = 2;
                        return ;
                    }
                    break;
                case  16 :
                    revertToParentFromEnterAttribute($__uri, $__local, $__qname);
                    return ;
                default:
                    break;
            }
            super.enterAttribute($__uri, $__local, $__qname);
            return ;
        }
    }

    @Override
    public void leaveAttribute(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (state) {
                case  3 :
                    if ((("code"  == $__local)&&("" == $__uri))) {
                        state = 4;
                        return ;
                    }
                    break;
                case  1 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "code");
                        if ((attIdx >= 0)) {
                            assignCode(context.eatAttribute(attIdx));
                            state = 4;
                            continue;
                        }
                    }
                    break;
                case  16 :
                    revertToParentFromLeaveAttribute($__uri, $__local, $__qname);
                    return ;
                case  6 :
                    if ((("message-state"  == $__local)&&("" == $__uri))) {
                        state = 7;
                        return ;
                    }
                    break;
                case  12 :
                    if ((("desc"  == $__local)&&("" == $__uri))) {
                        state = 13;
                        return ;
                    }
                    break;
                case  9 :
                    if ((("event-time"  == $__local)&&("" == $__uri))) {
                        state = 10;
                        return ;
                    }
                    break;
                case  7 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "event-time");
                        if ((attIdx >= 0)) {
                            assignEventTime(context.eatAttribute(attIdx));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    }
                case  4 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "message-state");
                        if ((attIdx >= 0)) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute($__uri, $__local, $__qname);
                            return ;
                        }
                    }
                    break;
                case  10 :
                    {
                        int attIdx;
                        attIdx = context.getAttribute("", "desc");
                        if ((attIdx >= 0)) {
                            assignDesc(context.eatAttribute(attIdx));
                            state = 13;
                            continue;
                        }
                        state = 13;
                        continue;
                    }
                case  13 :
                    state = 14;
                    continue;
                case  14 :
                    state = 15;
                    continue;
                default:
                    break;
            }
            super.leaveAttribute($__uri, $__local, $__qname);
            return ;
        }
    }

    @Override
    public void handleText(java.lang.String $value)
        throws org.xml.sax.SAXException
    {
        try {
            while (true) {
                switch (state) {
                    case  11 :
                        assignDesc($value);
                        state = 12;
                        return ;
                    case  7 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "event-time");
                            if ((attIdx >= 0)) {
                                assignEventTime(context.eatAttribute(attIdx));
                                state = 10;
                                continue;
                            }
                            state = 10;
                            continue;
                        }
                    case  4 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "message-state");
                            if ((attIdx >= 0)) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text($value);
                                return ;
                            }
                        }
                        return ;
                    case  1 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "code");
                            if ((attIdx >= 0)) {
                                assignCode(context.eatAttribute(attIdx));
                                state = 4;
                                continue;
                            }
                        }
                        return ;
                    case  16 :
                        revertToParentFromText($value);
                        return ;
                    case  2 :
                        assignCode($value);
                        state = 3;
                        return ;
                    case  10 :
                        {
                            int attIdx;
                            attIdx = context.getAttribute("", "desc");
                            if ((attIdx >= 0)) {
                                assignDesc(context.eatAttribute(attIdx));
                                state = 13;
                                continue;
                            }
                            state = 13;
                            continue;
                        }
                    case  5 :
                        if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType1().isValid(($value), null)) {
                            assignMessageStateValue1($value);
                            state = 6;
                            return ;
                        }
                        if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType2().isValid(($value), null)) {
                            assignMessageStateValue2($value);
                            state = 6;
                            return ;
                        }
                        if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType3().isValid(($value), null)) {
                            assignMessageStateValue3($value);
                            state = 6;
                            return ;
                        }
                        if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType4().isValid(($value), null)) {
                            assignMessageStateValue4($value);
                            state = 6;
                            return ;
                        }
                        if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType5().isValid(($value), null)) {
                            assignMessageStateValue5($value);
                            state = 6;
                            return ;
                        }
                        if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType6().isValid(($value), null)) {
                            assignMessageStateValue6($value);
                            state = 6;
                            return ;
                        }
                        if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType7().isValid(($value), null)) {
                            assignMessageStateValue7($value);
                            state = 6;
                            return ;
                        }
                        if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType8().isValid(($value), null)) {
                            assignMessageStateValue8($value);
                            state = 6;
                            return ;
                        }
                        if (net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.getMessageStateType9().isValid(($value), null)) {
                            assignMessageStateValue9($value);
                            state = 6;
                            return ;
                        }
                        return ;
                    case  8 :
                        assignEventTime($value);
                        state = 9;
                        return ;
                    case  13 :
                        state = 14;
                        continue;
                    case  14 :
                        state = 15;
                        continue;
                    default:
                        return ;
                }
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException($value, e);
        }
    }

    private void assignMessageStateValue1(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void assignMessageStateValue2(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void assignMessageStateValue3(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void assignMessageStateValue4(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void assignMessageStateValue5(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void assignMessageStateValue6(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void assignMessageStateValue7(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void assignMessageStateValue8(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void assignMessageStateValue9(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.messageState = WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
