package net.rim.protocol.pap.pap20.impl;

/**
 * State machine that fills a PushMessageImpl from SAX events; the state field tracks the position in the element.
 */
public class PushMessageImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public final net.rim.protocol.pap.pap20.impl.PushMessageImpl _target;

    public PushMessageImpl$Unmarshaller(net.rim.protocol.pap.pap20.impl.PushMessageImpl target, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "-----------------------------");
        _target = target;
    }

    public PushMessageImpl$Unmarshaller(net.rim.protocol.pap.pap20.impl.PushMessageImpl target, net.rim.utility.jaxbruntime.UnmarshallingContext context, int start) {
        this(target,context);
        this.state = start;
    }

    public java.lang.Object owner() {
        return ((java.lang.Object)_target);
    }

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException {
        int idx;
        while (true) {
            switch(state) {
                case 0:
                    if (("push-message" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts,false);
                        state = 1;
                        return ;
                    }
                    break;
                case 1:
                    idx = context.getAttribute("","source-reference");
                    if (idx >= 0) {
                        this.setSourceReference(context.eatAttribute(idx));
                        state = 4;
                    } else {
                        state = 4;
                    }
                    continue;
                case 4:
                    idx = context.getAttribute("","ppg-notify-requested-to");
                    if (idx >= 0) {
                        this.setPpgNotifyRequestedTo(context.eatAttribute(idx));
                        state = 7;
                    } else {
                        state = 7;
                    }
                    continue;
                case 7:
                    idx = context.getAttribute("","deliver-after-timestamp");
                    if (idx >= 0) {
                        this.setDeliverAfterTimestamp(context.eatAttribute(idx));
                        state = 10;
                    } else {
                        state = 10;
                    }
                    continue;
                case 10:
                    idx = context.getAttribute("","replace-push-id");
                    if (idx >= 0) {
                        this.setReplacePushId(context.eatAttribute(idx));
                        state = 13;
                    } else {
                        state = 13;
                    }
                    continue;
                case 13:
                    idx = context.getAttribute("","replace-method");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    } else {
                        state = 16;
                    }
                    continue;
                case 16:
                    idx = context.getAttribute("","push-id");
                    if (idx >= 0) {
                        this.setPushId(context.eatAttribute(idx));
                        state = 19;
                    } else {
                        break;
                    }
                    continue;
                case 19:
                    idx = context.getAttribute("","deliver-before-timestamp");
                    if (idx >= 0) {
                        this.setDeliverBeforeTimestamp(context.eatAttribute(idx));
                        state = 22;
                    } else {
                        state = 22;
                    }
                    continue;
                case 22:
                    idx = context.getAttribute("","progress-notes-requested");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    } else {
                        state = 25;
                    }
                    continue;
                case 25:
                    if (("address" == ___local)&&("" == ___uri)) {
                        (_target).getAddresses().add(((net.rim.protocol.pap.pap20.impl.AddressImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class),26,___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break;
                case 26:
                    if (("address" == ___local)&&("" == ___uri)) {
                        (_target).getAddresses().add(((net.rim.protocol.pap.pap20.impl.AddressImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class),26,___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("quality-of-service" == ___local)&&("" == ___uri)) {
                        _target.qualityOfService = ((net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl.class),27,___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    state = 27;
                    continue;
                case 28:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException {
        int idx;
        while (true) {
            switch(state) {
                case 1:
                    idx = context.getAttribute("","source-reference");
                    if (idx >= 0) {
                        this.setSourceReference(context.eatAttribute(idx));
                        state = 4;
                    } else {
                        state = 4;
                    }
                    continue;
                case 4:
                    idx = context.getAttribute("","ppg-notify-requested-to");
                    if (idx >= 0) {
                        this.setPpgNotifyRequestedTo(context.eatAttribute(idx));
                        state = 7;
                    } else {
                        state = 7;
                    }
                    continue;
                case 7:
                    idx = context.getAttribute("","deliver-after-timestamp");
                    if (idx >= 0) {
                        this.setDeliverAfterTimestamp(context.eatAttribute(idx));
                        state = 10;
                    } else {
                        state = 10;
                    }
                    continue;
                case 10:
                    idx = context.getAttribute("","replace-push-id");
                    if (idx >= 0) {
                        this.setReplacePushId(context.eatAttribute(idx));
                        state = 13;
                    } else {
                        state = 13;
                    }
                    continue;
                case 13:
                    idx = context.getAttribute("","replace-method");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    } else {
                        state = 16;
                    }
                    continue;
                case 16:
                    idx = context.getAttribute("","push-id");
                    if (idx >= 0) {
                        this.setPushId(context.eatAttribute(idx));
                        state = 19;
                    } else {
                        break;
                    }
                    continue;
                case 19:
                    idx = context.getAttribute("","deliver-before-timestamp");
                    if (idx >= 0) {
                        this.setDeliverBeforeTimestamp(context.eatAttribute(idx));
                        state = 22;
                    } else {
                        state = 22;
                    }
                    continue;
                case 22:
                    idx = context.getAttribute("","progress-notes-requested");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    } else {
                        state = 25;
                    }
                    continue;
                case 26:
                    state = 27;
                    continue;
                case 27:
                    if (("push-message" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 28;
                        return ;
                    }
                    break;
                case 28:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException {
        while (true) {
            switch(state) {
                case 1:
                    if (("source-reference" == ___local)&&("" == ___uri)) {
                        state = 2;
                        return ;
                    } else {
                        state = 4;
                    }
                    continue;
                case 4:
                    if (("ppg-notify-requested-to" == ___local)&&("" == ___uri)) {
                        state = 5;
                        return ;
                    } else {
                        state = 7;
                    }
                    continue;
                case 7:
                    if (("deliver-after-timestamp" == ___local)&&("" == ___uri)) {
                        state = 8;
                        return ;
                    } else {
                        state = 10;
                    }
                    continue;
                case 10:
                    if (("replace-push-id" == ___local)&&("" == ___uri)) {
                        state = 11;
                        return ;
                    } else {
                        state = 13;
                    }
                    continue;
                case 13:
                    if (("replace-method" == ___local)&&("" == ___uri)) {
                        state = 14;
                        return ;
                    } else {
                        state = 16;
                    }
                    continue;
                case 16:
                    if (("push-id" == ___local)&&("" == ___uri)) {
                        state = 17;
                        return ;
                    }
                    break;
                case 19:
                    if (("deliver-before-timestamp" == ___local)&&("" == ___uri)) {
                        state = 20;
                        return ;
                    } else {
                        state = 22;
                    }
                    continue;
                case 22:
                    if (("progress-notes-requested" == ___local)&&("" == ___uri)) {
                        state = 23;
                        return ;
                    } else {
                        state = 25;
                    }
                    continue;
                case 26:
                    state = 27;
                    continue;
                case 28:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException {
        int idx;
        while (true) {
            switch(state) {
                case 1:
                    idx = context.getAttribute("","source-reference");
                    if (idx >= 0) {
                        this.setSourceReference(context.eatAttribute(idx));
                        state = 4;
                    } else {
                        state = 4;
                    }
                    continue;
                case 3:
                    if (("source-reference" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case 4:
                    idx = context.getAttribute("","ppg-notify-requested-to");
                    if (idx >= 0) {
                        this.setPpgNotifyRequestedTo(context.eatAttribute(idx));
                        state = 7;
                    } else {
                        state = 7;
                    }
                    continue;
                case 6:
                    if (("ppg-notify-requested-to" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    break;
                case 7:
                    idx = context.getAttribute("","deliver-after-timestamp");
                    if (idx >= 0) {
                        this.setDeliverAfterTimestamp(context.eatAttribute(idx));
                        state = 10;
                    } else {
                        state = 10;
                    }
                    continue;
                case 9:
                    if (("deliver-after-timestamp" == ___local)&&("" == ___uri)) {
                        state = 10;
                        return ;
                    }
                    break;
                case 10:
                    idx = context.getAttribute("","replace-push-id");
                    if (idx >= 0) {
                        this.setReplacePushId(context.eatAttribute(idx));
                        state = 13;
                    } else {
                        state = 13;
                    }
                    continue;
                case 12:
                    if (("replace-push-id" == ___local)&&("" == ___uri)) {
                        state = 13;
                        return ;
                    }
                    break;
                case 13:
                    idx = context.getAttribute("","replace-method");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    } else {
                        state = 16;
                    }
                    continue;
                case 15:
                    if (("replace-method" == ___local)&&("" == ___uri)) {
                        state = 16;
                        return ;
                    }
                    break;
                case 16:
                    idx = context.getAttribute("","push-id");
                    if (idx >= 0) {
                        this.setPushId(context.eatAttribute(idx));
                        state = 19;
                    } else {
                        break;
                    }
                    continue;
                case 18:
                    if (("push-id" == ___local)&&("" == ___uri)) {
                        state = 19;
                        return ;
                    }
                    break;
                case 19:
                    idx = context.getAttribute("","deliver-before-timestamp");
                    if (idx >= 0) {
                        this.setDeliverBeforeTimestamp(context.eatAttribute(idx));
                        state = 22;
                    } else {
                        state = 22;
                    }
                    continue;
                case 21:
                    if (("deliver-before-timestamp" == ___local)&&("" == ___uri)) {
                        state = 22;
                        return ;
                    }
                    break;
                case 22:
                    idx = context.getAttribute("","progress-notes-requested");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    } else {
                        state = 25;
                    }
                    continue;
                case 24:
                    if (("progress-notes-requested" == ___local)&&("" == ___uri)) {
                        state = 25;
                        return ;
                    }
                    break;
                case 26:
                    state = 27;
                    continue;
                case 28:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            int idx;
            while (true) {
                switch(state) {
                    case 1:
                        idx = context.getAttribute("","source-reference");
                        if (idx >= 0) {
                            this.setSourceReference(context.eatAttribute(idx));
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    case 2:
                        this.setSourceReference(value);
                        state = 3;
                        return ;
                    case 4:
                        idx = context.getAttribute("","ppg-notify-requested-to");
                        if (idx >= 0) {
                            this.setPpgNotifyRequestedTo(context.eatAttribute(idx));
                            state = 7;
                        } else {
                            state = 7;
                        }
                        continue;
                    case 5:
                        this.setPpgNotifyRequestedTo(value);
                        state = 6;
                        return ;
                    case 7:
                        idx = context.getAttribute("","deliver-after-timestamp");
                        if (idx >= 0) {
                            this.setDeliverAfterTimestamp(context.eatAttribute(idx));
                            state = 10;
                        } else {
                            state = 10;
                        }
                        continue;
                    case 8:
                        this.setDeliverAfterTimestamp(value);
                        state = 9;
                        return ;
                    case 10:
                        idx = context.getAttribute("","replace-push-id");
                        if (idx >= 0) {
                            this.setReplacePushId(context.eatAttribute(idx));
                            state = 13;
                        } else {
                            state = 13;
                        }
                        continue;
                    case 11:
                        this.setReplacePushId(value);
                        state = 12;
                        return ;
                    case 13:
                        idx = context.getAttribute("","replace-method");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        } else {
                            state = 16;
                        }
                        continue;
                    case 14:
                        if (PushMessageImpl.replaceMethodDatatypeFirst().isValid(value, null)) {
                            this.setReplaceMethodByFirstType(value);
                            state = 15;
                            return ;
                        }
                        if (PushMessageImpl.replaceMethodDatatypeSecond().isValid(value, null)) {
                            this.setReplaceMethodBySecondType(value);
                            state = 15;
                            return ;
                        }
                        return ;
                    case 16:
                        idx = context.getAttribute("","push-id");
                        if (idx >= 0) {
                            this.setPushId(context.eatAttribute(idx));
                            state = 19;
                        } else {
                            return ;
                        }
                        continue;
                    case 17:
                        this.setPushId(value);
                        state = 18;
                        return ;
                    case 19:
                        idx = context.getAttribute("","deliver-before-timestamp");
                        if (idx >= 0) {
                            this.setDeliverBeforeTimestamp(context.eatAttribute(idx));
                            state = 22;
                        } else {
                            state = 22;
                        }
                        continue;
                    case 20:
                        this.setDeliverBeforeTimestamp(value);
                        state = 21;
                        return ;
                    case 22:
                        idx = context.getAttribute("","progress-notes-requested");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        } else {
                            state = 25;
                        }
                        continue;
                    case 23:
                        if (PushMessageImpl.progressNotesDatatypeFirst().isValid(value, null)) {
                            this.setProgressNotesRequestedByFirstType(value);
                            state = 24;
                            return ;
                        }
                        if (PushMessageImpl.progressNotesDatatypeSecond().isValid(value, null)) {
                            this.setProgressNotesRequestedBySecondType(value);
                            state = 24;
                            return ;
                        }
                        return ;
                    case 26:
                        state = 27;
                        continue;
                    case 28:
                        revertToParentFromText(value);
                        return ;
                    default:
                        return ;
                }
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void setReplacePushId(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            _target.replacePushId = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setSourceReference(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            _target.sourceReference = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setPpgNotifyRequestedTo(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            _target.ppgNotifyRequestedTo = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setDeliverAfterTimestamp(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            _target.deliverAfterTimestamp = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setPushId(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            _target.pushId = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setDeliverBeforeTimestamp(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            _target.deliverBeforeTimestamp = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setProgressNotesRequestedByFirstType(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            _target.progressNotesRequested = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setProgressNotesRequestedBySecondType(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            _target.progressNotesRequested = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setReplaceMethodByFirstType(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            _target.replaceMethod = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setReplaceMethodBySecondType(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            _target.replaceMethod = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
