/*
 * Builds the reply that accepts or declines an object transfer invitation. The setters fill one
 * ObjectTransferInviteResponse: the accept flag, the conversation's call id and the transfer id.
 * getBody hands out that same object for sending.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.MspObjectTransferResponseType;
import com.live.schemas.mws._2006._10.messaging.ObjectTransferInviteResponse;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.PresenceUpdate2;

class ObjectTransferInviteReply extends SoapRequestBase implements PresenceUpdate2 {
    /**
     * Starts empty; setters fill it in place, so their calls must come before the body is read.
     */
    private final ObjectTransferInviteResponse objectTransferInviteResponse = new ObjectTransferInviteResponse();

    ObjectTransferInviteReply(MessageFactory factory) {
        super(factory);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Example: setEnabled(true) sets ACCEPT and setEnabled(false) sets DECLINE; a later call
        // overwrites an earlier one.
        objectTransferInviteResponse.setType(enabled ? MspObjectTransferResponseType.ACCEPT : MspObjectTransferResponseType.DECLINE);
    }

    @Override
    public void setName2(String convId) {
        // Each call creates a new Call holding only the call id, replacing any earlier one.
        Call mspCall = new Call();
        mspCall.setCallID(convId);
        objectTransferInviteResponse.setCall(mspCall);
    }

    @Override
    public void setTime(long id) {
        // The long passed in is stored as the transfer ID.
        objectTransferInviteResponse.setID(id);
    }

    /**
     * The action and body QName both come from the response side of OBJECT_TRANSFER_INVITE_RESPONSE.
     */
    @Override
    public String getAction() {
        return MessagingDescriptor.OBJECT_TRANSFER_INVITE_RESPONSE.getResponseAction();
    }

    @Override
    public ServiceDescriptor getIdentity() {
        return MessagingDescriptor.getInstance();
    }

    @Override
    protected ObjectTransferInviteResponse getBody() {
        return objectTransferInviteResponse;
    }

    @Override
    protected QName getBodyName() {
        // Pairs with the response-side action in getAction, so the element name and action match.
        return MessagingDescriptor.OBJECT_TRANSFER_INVITE_RESPONSE.getResponseName();
    }
}
