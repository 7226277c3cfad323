/*
 * Reads a spaces post response: it converts the status code into an UploadStatus, exposes the
 * remaining space, and routes itself to the visitor as an UploadResponse.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.spaces.MspPostResponse;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.spaces.SpacesNamespace;
import net.rim.protocol.im.service.spaces.UploadResponse;
import net.rim.protocol.im.service.spaces.UploadStatus;
import net.rim.protocol.im.service.sync.BaseHandler;

/**
 * Reads the response to a post request.
 */
class PostResponse extends AbstractHeaderMessage implements UploadResponse {
	static final String ACTION = SpacesNamespace.POST.getResponseAction();

	PostResponse(SOAPMessage soapResponse) {
		super(soapResponse, SpacesNamespace.POST.getResponseName());
	}

	public UploadStatus getStatus2() {
		return UploadStatus.fromCode(((MspPostResponse) getPayload()).getStatus());
	}

	/**
	 * Passed through as the boxed Integer without unboxing, so a null value reaches the caller as
	 * null.
	 */
	public Integer getSpaceRemaining() {
		return ((MspPostResponse) getPayload()).getSpaceRemaining();
	}

	public String getAction() {
		return ACTION;
	}

	public void accept(BaseHandler visitor) {
		visitor.visit((UploadResponse) this);
	}
}
