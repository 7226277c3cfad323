/*
 * Parses the response to an object transfer into a ResultResponse by mapping the payload's status
 * string onto a ResultCode. accept routes the message to the handler's ResultResponse overload.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.ObjectTransferResponse;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.ResultResponse;
import net.rim.protocol.im.service.conversation.ResultCode;
import net.rim.protocol.im.service.sync.BaseHandler;

/**
 * A SOAP message containing the response to an object transfer request.
 */
class ObjectTransferResponseParser
extends BaseResponse
implements ResultResponse {

    /**
     * This action string is the key under which MessageDispatcher registers this parser.
     */
    static final String action = MessagingDescriptor.OBJECT_TRANSFER_RESPONSE.getResponseAction();

    ObjectTransferResponseParser(final SOAPMessage message) {
        super(message, MessagingDescriptor.OBJECT_TRANSFER_RESPONSE.getResponseName());
    }

    @Override
    public ResultCode getResult() {
        final String status = ((ObjectTransferResponse) getPayload()).getStatus();
        final ResultCode result;
        // Status is matched against the enum names ignoring case. For example, "success" gives
        // SUCCESS and "Canceled" gives CANCELED, while null or any other text, such as "Declined",
        // gives FAILED.
        if (ResultCode.SUCCESS.name().equalsIgnoreCase(status)) {
            result = ResultCode.SUCCESS;
        } else if (ResultCode.CANCELED.name().equalsIgnoreCase(status)) {
            result = ResultCode.CANCELED;
        } else {
            result = ResultCode.FAILED;
        }
        return result;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void accept(final BaseHandler handler) {
        // The cast selects the ResultResponse overload of handleResponse.
        handler.handleResponse((ResultResponse) this);
    }
}
