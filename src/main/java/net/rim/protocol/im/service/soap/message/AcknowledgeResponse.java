/*
 * Wraps the reply to a sent message as a fixed success: no body is read, getStatus always returns
 * "Success", and accept hands the object to the handler as a StatusResponse.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.StatusResponse;
import net.rim.protocol.im.service.sync.BaseHandler;

/**
 * Response from a SOAP service that is an implicit success.
 */
class AcknowledgeResponse extends BaseResponse implements StatusResponse {
    static final String ACTION = MessagingDescriptor.MESSAGE_RESPONSE.getResponseAction();

    AcknowledgeResponse(SOAPMessage msg) {
        // Passes a null body name, so BaseResponse is given no element to read the payload from.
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
        visitor.visit((StatusResponse) this);
    }
}
