/*
 * Parses a messaging notice that cancels an object transfer. The call ID and transfer ID are read
 * from the ObjectTransferCancelRequest payload, and accept dispatches the message to the handler's
 * TransferCancelNotice overload.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.ObjectTransferCancelRequest;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.TransferCancelNotice;
import net.rim.protocol.im.service.sync.BaseHandler;

/**
 * A SOAP message requesting the cancellation of an object transfer.
 */
class ObjectTransferCancelMessage
extends ReferencedObjectMessage
implements TransferCancelNotice {

    /**
     * This action string is the key MessageDispatcher uses to select this constructor.
     */
    static final String action = MessagingDescriptor.OBJECT_TRANSFER_CANCEL.getRequestAction();

    ObjectTransferCancelMessage(final SOAPMessage message) {
        super(MessagingDescriptor.getInstance(),
              message, MessagingDescriptor.OBJECT_TRANSFER_CANCEL.getRequestName());
    }

    @Override
    public String getCallId() {
        // A payload without a Call element yields a null call ID instead of failing.
        final Call call = ((ObjectTransferCancelRequest) getPayload()).getCall();
        return call != null ? call.getCallID() : null;
    }

    @Override
    public long getTransferId() {
        // The transfer ID comes straight from the payload's ID value.
        return ((ObjectTransferCancelRequest) getPayload()).getID();
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void accept(final BaseHandler handler) {
        // The cast picks the TransferCancelNotice overload of the handler.
        handler.handle((TransferCancelNotice) this);
    }

}
