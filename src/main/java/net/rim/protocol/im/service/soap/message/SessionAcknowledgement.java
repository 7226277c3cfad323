/*
 * Wraps the reply to an object transfer cancel as a fixed success: no body is read, getStatus
 * always returns "Success", and accept hands the object to the handler as an AckResponse.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.AckResponse;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.sync.BaseHandler;

public class SessionAcknowledgement extends BaseResponse implements AckResponse {
    static final String ACTION = MessagingDescriptor.OBJECT_TRANSFER_CANCEL_RESPONSE.getResponseAction();

    SessionAcknowledgement(SOAPMessage msg) {
        // A null body name means no payload element is read from the message.
        super(msg, null);
    }

    @Override
    public String getStatus() {
        return "Success";
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void accept(BaseHandler visitor) {
        visitor.visit((AckResponse) this);
    }
}
