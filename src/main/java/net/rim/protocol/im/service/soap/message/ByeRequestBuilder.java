package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.ByeRequest;
import com.live.schemas.mws._2006._10.messaging.Call;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.PresenceUpdate;

/**
 * A SOAP message representing a "bye" request.
 */
class ByeRequestBuilder
extends AbstractSoapMessage
implements PresenceUpdate {

    /** The underlying payload for this SOAP message. */
    private final ByeRequest request = new ByeRequest();

    /**
     * The Call is created here so that setStatusText can set its ID without a null check.
     */
    public ByeRequestBuilder(final MessageFactory factory) {
        super(factory);
        request.setCall(new Call());
    }

    @Override
    public void setStatusText(final String statusText) {
        // The given text is stored as the Call's ID.
        request.getCall().setCallID(statusText);
    }

    @Override
    public String getAction() {
        // The action and body name both come from MessagingDescriptor.BYE and must stay paired.
        return MessagingDescriptor.BYE.getRequestAction();
    }

    @Override
    public ServiceDescriptor getIdentity() {
        return MessagingDescriptor.getInstance();
    }

    @Override
    protected ByeRequest getBody() {
        return request;
    }

    @Override
    protected QName getBodyName() {
        return MessagingDescriptor.BYE.getRequestName();
    }

}
