/*
 * Parses a registration response, exposing its status, expiry and auto-offline values from the
 * RegisterResponse payload. It is handed to handlers as a StatusResponse.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.RegisterResponse;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.StatusResponse;
import net.rim.protocol.im.service.sync.BaseHandler;

/**
 * A SOAP message representing a response to a registration request.
 */
class RegisterResponseParser
extends BaseResponse
implements StatusResponse {

    /**
     * MessageDispatcher reads this value once, when it fills its action map during static
     * initialisation.
     */
    static String action = MessagingDescriptor.REGISTER.getResponseAction();

    public RegisterResponseParser(final SOAPMessage message) {
        super(message,MessagingDescriptor.REGISTER.getResponseName());
    }

    /**
     * Returns the payload's expires value as is; no unit conversion is applied.
     */
    public long getExpires2() {
        return ((RegisterResponse)getPayload()).getExpires();
    }

    @Override
    public String getStatus() {
        return ((RegisterResponse)getPayload()).getStatus();
    }

    /**
     * Returns the payload's auto-offline value unconverted.
     */
    public long getAutoOffline2() {
        return ((RegisterResponse)getPayload()).getAutoOffline();
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void accept(final BaseHandler handler) {
        // The cast selects the StatusResponse overload of handleResponse.
        handler.handleResponse((StatusResponse)this);
    }

}
