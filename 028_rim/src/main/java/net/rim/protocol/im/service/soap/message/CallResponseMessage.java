package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.core.conversation.model.CallResponse;
import net.rim.protocol.im.service.conversation.FaultDetails;
import net.rim.protocol.im.service.sync.BaseHandler;

class CallResponseMessage extends BaseResponse implements CallResponse {
    static final String CALL_ACTION = FaultDetails.CALL.getResponseAction();

    CallResponseMessage(SOAPMessage msg) {
        super(msg, FaultDetails.CALL_RESPONSE);
    }

    @Override
    public String getId() {
        // The payload must be a Call or this cast fails.
        return ((Call) getPayload()).getCallID();
    }

    @Override
    public String getStatus() {
        // Always "Success"; nothing in the payload is read for it.
        return "Success";
    }

    @Override
    public String getAction() {
        return CALL_ACTION;
    }

    @Override
    public void accept(BaseHandler handler) {
        handler.onResponse((CallResponse) this);
    }
}
