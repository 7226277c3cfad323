package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.ObjectTransferResponse;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.FaultDetails;
import net.rim.protocol.im.service.mws.session.conversation.ObjectTransferResult;
import net.rim.protocol.im.service.conversation.ResultCode;
import net.rim.protocol.im.service.sync.BaseHandler;

/**
 * A SOAP message containing the response to an object transfer request.
 */
class ObjectTransferResponseParser
extends BaseResponse
implements ObjectTransferResult {

    static final String action = FaultDetails.OBJECT_TRANSFER_RESPONSE.getAction();

    ObjectTransferResponseParser(final SOAPMessage message) {
        super(message, FaultDetails.OBJECT_TRANSFER_RESPONSE.getQName());
    }

    @Override
    public ResultCode getResult() {
        // The match ignores case, so "success" and "SUCCESS" both map to SUCCESS.
        final String status = ((ObjectTransferResponse) getPayload()).getStatus();
        final ResultCode result;
        if (ResultCode.SUCCESS.name().equalsIgnoreCase(status)) {
            result = ResultCode.SUCCESS;
        } else if (ResultCode.CANCELED.name().equalsIgnoreCase(status)) {
            result = ResultCode.CANCELED;
        } else {
            // A null status or any unrecognised status is reported as FAILED, never as null.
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
        handler.handleResponse((ObjectTransferResult) this);
    }
}
