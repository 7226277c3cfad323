/*
 * Represents a response to the refer-response action that always reports the status "Success",
 * whatever the body holds. It is delivered to handlers as a RegisterResponse2.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.RegisterResponse2;
import net.rim.protocol.im.service.sync.BaseHandler;

/**
 * A SOAP message indicating success.
 */
public class SuccessStatusResponse
extends BaseResponse
implements RegisterResponse2 {

    static final String action = MessagingDescriptor.REFER_RESPONSE.getResponseAction();

    SuccessStatusResponse(final SOAPMessage message) {
        // A null element name is passed to the base, with no body element given for this message.
        super(message, null);
    }

    @Override
    public String getStatus() {
        // The status is a constant, not a value read from the message.
        return "Success";
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void accept(final BaseHandler handler) {
        // The cast selects the RegisterResponse2 overload of handleResponse.
        handler.handleResponse((RegisterResponse2) this);
    }

}
