/*
 * Builds an outgoing request that cancels an object transfer within a conversation. The setters
 * fill a single ObjectTransferCancelRequest body, and the action and body name both come from the
 * request side of OBJECT_TRANSFER_CANCEL.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.ObjectTransferCancelRequest;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.TransferUpdate;

class ObjectTransferCancelRequest3 extends SoapRequestBase implements TransferUpdate {
    /**
     * The same instance is returned by getBody, so setter calls change what is later sent.
     */
    private final ObjectTransferCancelRequest objectTransferCancelRequest = new ObjectTransferCancelRequest();

    public ObjectTransferCancelRequest3(MessageFactory factory) {
        super(factory);
    }

    @Override
    public void setLabel(String convId) {
        // A new Call is built on each call, replacing any Call set before.
        Call mspCall = new Call();
        mspCall.setCallID(convId);
        objectTransferCancelRequest.setCall(mspCall);
    }

    @Override
    public void setLength(long id) {
        // The long passed in becomes the request's ID.
        objectTransferCancelRequest.setID(id);
    }

    @Override
    public String getAction() {
        return MessagingDescriptor.OBJECT_TRANSFER_CANCEL.getRequestAction();
    }

    @Override
    public ServiceDescriptor getIdentity() {
        return MessagingDescriptor.getInstance();
    }

    @Override
    protected ObjectTransferCancelRequest getBody() {
        return objectTransferCancelRequest;
    }

    @Override
    protected QName getBodyName() {
        return MessagingDescriptor.OBJECT_TRANSFER_CANCEL.getRequestName();
    }
}
