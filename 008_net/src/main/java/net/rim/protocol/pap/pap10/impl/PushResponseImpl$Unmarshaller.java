package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

public class PushResponseImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public final PushResponseImpl pushResponse;

    public PushResponseImpl$Unmarshaller(PushResponseImpl pushResponse, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "-----------------");
        this.pushResponse = pushResponse;
    }

    public PushResponseImpl$Unmarshaller(PushResponseImpl pushResponse, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
        this(pushResponse, context);
        this.state = state;
    }

    public Object owner() {
        return pushResponse;
    }

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (this.state) {
            case  13:
                if (("progress-note" == ___local)&&("" == ___uri)) {
                    pushResponse.getProgressNotes().add(((ProgressNoteImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.ProgressNoteImpl.class), 14, ___uri, ___local, ___qname, __atts)));
                    return ;
                }
                this.state = 14;
                continue;
            case  0:
                if (("push-response" == ___local)&&("" == ___uri)) {
                    this.context.pushAttributes(__atts, false);
                    this.state = 1;
                    return ;
                }
                break;
            case  7:
                int idx_3 = this.context.getAttribute("", "sender-address");
                if (idx_3 >= 0) {
                    this.parseSenderAddress(this.context.eatAttribute(idx_3));
                    this.state = 10;
                    continue;
                }
                this.state = 10;
                continue;
            case  10:
                int idx_4 = this.context.getAttribute("", "push-id");
                if (idx_4 >= 0) {
                    this.parsePushId(this.context.eatAttribute(idx_4));
                    this.state = 13;
                    continue;
                }
                break;
            case  14:
                if (("progress-note" == ___local)&&("" == ___uri)) {
                    pushResponse.getProgressNotes().add(((ProgressNoteImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.ProgressNoteImpl.class), 14, ___uri, ___local, ___qname, __atts)));
                    return ;
                }
                if (("response-result" == ___local)&&("" == ___uri)) {
                    pushResponse.responseResult = ((ResponseResultImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.ResponseResultImpl.class), 15, ___uri, ___local, ___qname, __atts));
                    return ;
                }
                break;
            case  1:
                int idx_0 = this.context.getAttribute("", "reply-time");
                if (idx_0 >= 0) {
                    this.parseReplyTime(this.context.eatAttribute(idx_0));
                    this.state = 4;
                    continue;
                }
                this.state = 4;
                continue;
            case  4:
                int idx_1_1 = this.context.getAttribute("", "sender-name");
                if (idx_1_1 >= 0) {
                    this.parseSenderName(this.context.eatAttribute(idx_1_1));
                    this.state = 7;
                    continue;
                }
                this.state = 7;
                continue;
            case  16:
                this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            break;
        }
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (this.state) {
            case  1:
                int idx_0 = this.context.getAttribute("", "reply-time");
                if (idx_0 >= 0) {
                    this.parseReplyTime(this.context.eatAttribute(idx_0));
                    this.state = 4;
                    continue;
                }
                this.state = 4;
                continue;
            case  4:
                int idx_1 = this.context.getAttribute("", "sender-name");
                if (idx_1 >= 0) {
                    this.parseSenderName(this.context.eatAttribute(idx_1));
                    this.state = 7;
                    continue;
                }
                this.state = 7;
                continue;
            case  7:
                int idx_2 = this.context.getAttribute("", "sender-address");
                if (idx_2 >= 0) {
                    this.parseSenderAddress(this.context.eatAttribute(idx_2));
                    this.state = 10;
                    continue;
                }
                this.state = 10;
                continue;
            case  16:
                this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            case  15:
                if (("push-response" == ___local)&&("" == ___uri)) {
                    this.context.popAttributes();
                    this.state = 16;
                    return ;
                }
                break;
            case  10:
                int idx_3 = this.context.getAttribute("", "push-id");
                if (idx_3 >= 0) {
                    this.parsePushId(this.context.eatAttribute(idx_3));
                    this.state = 13;
                    continue;
                }
                break;
            case  13:
                this.state = 14;
                continue;
            }
            super.leaveElement(___uri, ___local, ___qname);
            break;
        }
    }

    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (this.state) {
            case  1:
                if (("reply-time" == ___local)&&("" == ___uri)) {
                    this.state = 2;
                    return ;
                }
                this.state = 4;
                continue;
            case  13:
                this.state = 14;
                continue;
            case  4:
                if (("sender-name" == ___local)&&("" == ___uri)) {
                    this.state = 5;
                    return ;
                }
                this.state = 7;
                continue;
            case  7:
                if (("sender-address" == ___local)&&("" == ___uri)) {
                    this.state = 8;
                    return ;
                }
                this.state = 10;
                continue;
            case  10:
                if (("push-id" == ___local)&&("" == ___uri)) {
                    this.state = 11;
                    return ;
                }
                break;
            case  16:
                this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (this.state) {
            case  1:
                int idx_0 = this.context.getAttribute("", "reply-time");
                if (idx_0 >= 0) {
                    this.parseReplyTime(this.context.eatAttribute(idx_0));
                    this.state = 4;
                    continue;
                }
                this.state = 4;
                continue;
            case  3:
                if (("reply-time" == ___local)&&("" == ___uri)) {
                    this.state = 4;
                    return ;
                }
                break;
            case  4:
                int idx_1 = this.context.getAttribute("", "sender-name");
                if (idx_1 >= 0) {
                    this.parseSenderName(this.context.eatAttribute(idx_1));
                    this.state = 7;
                    continue;
                }
                this.state = 7;
                continue;
            case  6:
                if (("sender-name" == ___local)&&("" == ___uri)) {
                    this.state = 7;
                    return ;
                }
                break;
            case  7:
                int idx_2 = this.context.getAttribute("", "sender-address");
                if (idx_2 >= 0) {
                    this.parseSenderAddress(this.context.eatAttribute(idx_2));
                    this.state = 10;
                    continue;
                }
                this.state = 10;
                continue;
            case  16:
                this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            case  10:
                int idx_3 = this.context.getAttribute("", "push-id");
                if (idx_3 >= 0) {
                    this.parsePushId(this.context.eatAttribute(idx_3));
                    this.state = 13;
                    continue;
                }
                break;
            case  12:
                if (("push-id" == ___local)&&("" == ___uri)) {
                    this.state = 13;
                    return ;
                }
                break;
            case  13:
                this.state = 14;
                continue;
            case  9:
                if (("sender-address" == ___local)&&("" == ___uri)) {
                    this.state = 10;
                    return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            while (true) {
                switch (this.state) {
                case  1:
                    int idx_0 = this.context.getAttribute("", "reply-time");
                    if (idx_0 >= 0) {
                        this.parseReplyTime(this.context.eatAttribute(idx_0));
                        this.state = 4;
                    }
                    this.state = 4;
                    continue;
                case  10:
                    int idx_3 = this.context.getAttribute("", "push-id");
                    if (idx_3 >= 0) {
                        this.parsePushId(this.context.eatAttribute(idx_3));
                        this.state = 13;
                        continue;
                    }
                    break;
                case  2:
                    this.parseReplyTime(value);
                    this.state = 3;
                    break;
                case  5:
                    this.parseSenderName(value);
                    this.state = 6;
                    break;
                case  11:
                    this.parsePushId(value);
                    this.state = 12;
                    break;
                case  16:
                    this.revertToParentFromText(value);
                    break;
                case  4:
                    int idx_1 = this.context.getAttribute("", "sender-name");
                    if (idx_1 >= 0) {
                        this.parseSenderName(this.context.eatAttribute(idx_1));
                        this.state = 7;
                    }
                    this.state = 7;
                    continue;
                case  13:
                    this.state = 14;
                    continue;
                case  7:
                    int idx_2 = this.context.getAttribute("", "sender-address");
                    if (idx_2 >= 0) {
                        this.parseSenderAddress(this.context.eatAttribute(idx_2));
                        this.state = 10;
                    }
                    this.state = 10;
                    continue;
                case  8:
                    this.parseSenderAddress(value);
                    this.state = 9;
                    break;
                }
                break;
            }
        } catch (java.lang.RuntimeException e) {
            this.handleUnexpectedTextException(value, e);
        }
    }

    private void parseSenderAddress(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            pushResponse.senderAddress = ((java.lang.String) WhiteSpaceProcessor.replace(value));
        } catch (java.lang.Exception e) {
            this.handleParseConversionException(e);
        }
    }

    private void parseSenderName(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            pushResponse.senderName = ((java.lang.String) WhiteSpaceProcessor.replace(value));
        } catch (java.lang.Exception e) {
            this.handleParseConversionException(e);
        }
    }

    private void parseReplyTime(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            pushResponse.replyTime = ((java.lang.String) WhiteSpaceProcessor.replace(value));
        } catch (java.lang.Exception e) {
            this.handleParseConversionException(e);
        }
    }

    private void parsePushId(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            pushResponse.pushId = ((java.lang.String) WhiteSpaceProcessor.replace(value));
        } catch (java.lang.Exception e) {
            this.handleParseConversionException(e);
        }
    }

}
