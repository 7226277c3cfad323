/*
 * Presents a SOAP reply whose payload is a Call as a RegisterReply: the ID is the call's ID, the
 * status is always Success, the action is the INVITE response action, and accept routes it to the
 * handler.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.RegisterReply;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.sync.BaseHandler;

class CallResponseMessage extends BaseResponse implements RegisterReply {
    static final String CALL_ACTION = MessagingDescriptor.INVITE.getResponseAction();

    CallResponseMessage(SOAPMessage msg) {
        super(msg, MessagingDescriptor.CALL_QNAME);
    }

    @Override
    public String getId() {
        return ((Call) getPayload()).getCallID();
    }

    @Override
    public String getStatus() {
        return "Success";
    }

    @Override
    public String getAction() {
        return CALL_ACTION;
    }

    @Override
    public void accept(BaseHandler handler) {
        // The cast selects the RegisterReply overload of onResponse.
        handler.onResponse((RegisterReply) this);
    }
}
