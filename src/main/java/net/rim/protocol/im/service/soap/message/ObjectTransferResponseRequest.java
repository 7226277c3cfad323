/*
 * Builds an outgoing object transfer response message. Its body is an ObjectTransferResponse that
 * nothing in this class fills in, and its action and element name come from the response side of
 * OBJECT_TRANSFER_RESPONSE.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.ObjectTransferResponse;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.TransferResponse;

class ObjectTransferResponseRequest extends SoapRequestBase implements TransferResponse {
    /**
     * No setter touches this object, so it goes out exactly as its no-argument constructor leaves
     * it.
     */
    private final ObjectTransferResponse objectTransferResponse = new ObjectTransferResponse();

    ObjectTransferResponseRequest(MessageFactory factory) {
        super(factory);
    }

    @Override
    public String getAction() {
        // The action is response-side even though this class builds the message through
        // SoapRequestBase.
        return MessagingDescriptor.OBJECT_TRANSFER_RESPONSE.getResponseAction();
    }

    @Override
    public ServiceDescriptor getIdentity() {
        return MessagingDescriptor.getInstance();
    }

    @Override
    protected ObjectTransferResponse getBody() {
        return objectTransferResponse;
    }

    @Override
    protected QName getBodyName() {
        return MessagingDescriptor.OBJECT_TRANSFER_RESPONSE.getResponseName();
    }
}
