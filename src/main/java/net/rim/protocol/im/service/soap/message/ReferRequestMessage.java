/*
 * Builds an outgoing REFER request in the messaging service. setCallId and setTo write onto one
 * Call inside the ReferRequest, and getBody returns that request for sending.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.ReferRequest;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.ReferRequestSource;

/**
 * Message representing a refer request, identified by its call id.
 */ 
public class ReferRequestMessage extends SoapRequestBase implements ReferRequestSource {
	
	private ReferRequest referRequest = new ReferRequest();
	

	/**
	 * Constructor.
	 * 	 
     * @param factory the message factory to construct a new SOAP message
	 */
	public ReferRequestMessage(MessageFactory factory) {
		super(factory);
		// The Call is created here so both setters can write to it in any order without a null
		// check.
		referRequest.setCall(new Call());
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void setCallId(String id) {
		// Writes onto the shared Call, so this and setTo together build one Call.
		referRequest.getCall().setCallID(id);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void setTo(String to) {
		referRequest.getCall().setTo(to);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String getAction() {
		// The action and the body name from getBodyName both come from the request side of REFER.
		return MessagingDescriptor.REFER.getRequestAction();
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public ServiceDescriptor getIdentity() {
		return MessagingDescriptor.getInstance();
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	protected ReferRequest getBody() {
		return referRequest;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	protected QName getBodyName() {
		return MessagingDescriptor.REFER.getRequestName();
	}
}
