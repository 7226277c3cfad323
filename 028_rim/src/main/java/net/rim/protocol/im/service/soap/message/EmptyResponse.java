package net.rim.protocol.im.service.soap.message;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.live.session.conversation.ConversationResponse;
import net.rim.protocol.im.service.conversation.FaultDetails;
import net.rim.protocol.im.service.sync.SyncState;

/** 
 * SOAP message with no body content. 
 */
class EmptyResponse extends SoapRequestBase implements ConversationResponse {
    /**
     * Uses the request-side action name of EMPTY.
     */
    static final String ACTION = FaultDetails.EMPTY.requestActionName();

    EmptyResponse(MessageFactory factory) {
        super(factory);
    }

    /**
     * Intentionally empty because this message has no content to record into the sync state.
     */
    @Override
    public void accept(SyncState aState) {
    }

    /**
     * A null body and a null body name leave the message without body content.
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
        return FaultDetails.getDescriptor();
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
