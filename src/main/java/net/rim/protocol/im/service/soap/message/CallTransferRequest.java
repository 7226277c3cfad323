/*
 * Builds a messaging object-transfer request on one ObjectTransferRequest, which getBody returns
 * as the body. setLabel wraps the call id in a Call, setLength stores the request ID, and
 * reportProgress attaches the data stream.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.Data;
import com.live.schemas.mws._2006._10.messaging.ObjectTransferRequest;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.TransferProgress;
import net.rim.utility.buffer2.Source2;

class CallTransferRequest extends SoapRequestBase implements TransferProgress {
	private final ObjectTransferRequest transferRequest = new ObjectTransferRequest();

	public CallTransferRequest(MessageFactory factory) {
		super(factory);
	}

	public void setLabel(String labelId) {
		final Call label = new Call();
		label.setCallID(labelId);
		transferRequest.setCall(label);
	}

	/**
	 * Each call installs a fresh Data element, replacing any earlier one. It then passes that
	 * element's content list to addStreamAttachment along with the source and length.
	 */
	public void reportProgress(Source2 source, int length) {
		transferRequest.setData(new Data());
		addStreamAttachment(source, length, transferRequest.getData().getContent());
	}

	/**
	 * The value given here becomes the request's ID field.
	 */
	public void setLength(long sequenceNumber) {
		transferRequest.setID(sequenceNumber);
	}

	public String getAction() {
		return MessagingDescriptor.OBJECT_TRANSFER.getRequestAction();
	}

	public ServiceDescriptor getIdentity() {
		return MessagingDescriptor.getInstance();
	}

	protected ObjectTransferRequest getBody() {
		return transferRequest;
	}

	protected QName getBodyName() {
		return MessagingDescriptor.OBJECT_TRANSFER.getRequestName();
	}
}
