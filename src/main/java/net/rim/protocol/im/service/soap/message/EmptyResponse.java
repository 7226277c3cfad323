/*
 * Builds an outgoing SOAP message that has no body. It is tagged with the request-side SYNC action
 * and the messaging service identity.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.ConversationResponse;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.sync.SyncState;

/** 
 * SOAP message with no body content. 
 */
class EmptyResponse extends SoapRequestBase implements ConversationResponse {
    /**
     * Uses the request-side action name of SYNC.
     */
    static final String ACTION = MessagingDescriptor.SYNC.getRequestAction();

    EmptyResponse(MessageFactory factory) {
        super(factory);
    }

    /**
     * Does nothing, so applying this response leaves the given sync state unchanged.
     */
    @Override
    public void apply(SyncState aState) {
    }

    /**
     * Returning null here and from getBodyName gives SoapRequestBase no body object and no element
     * name.
     */
    @Override
    protected Object getBody() {
        return null;
    }
    
    @Override
    protected QName getBodyName() {
        return null;
    }

    @Override
    public ServiceDescriptor getIdentity() {
        return MessagingDescriptor.getInstance();
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
