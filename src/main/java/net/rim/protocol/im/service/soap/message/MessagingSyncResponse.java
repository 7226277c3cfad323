/*
 * Parses a messaging sync response into a list of CallInfo entries, one for each updated object
 * that carries a Call. The list is built once in the constructor and getEntries returns it. Only
 * updated objects are read from the DataSetChanges payload.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.ServiceRequest;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.ListReply;
import net.rim.protocol.im.service.sync.BaseHandler;

import org.xmlsoap.schemas.ws._2005._08.ssync.DataSetChanges;
import org.xmlsoap.schemas.ws._2005._08.ssync.UpdatedObject;
import net.rim.shared.service.log.LogService;

/**
 * A SOAP message that parses a MessagingSyncResponse.
 */
class MessagingSyncResponse extends BaseResponse implements ListReply {
	static final ServiceRequest SERVICE_INFO = MessagingDescriptor.SYNC;

	private List calls;

	MessagingSyncResponse(SOAPMessage soapResponse) {
		super(soapResponse, SERVICE_INFO.getResponseName());

		// A count of zero or less selects the immutable empty list below instead of a new
		// ArrayList.
		final int updates = ((DataSetChanges) getPayload()).getUpdatedObjectCount();

		if (updates > 0) {
			calls = new ArrayList(updates);
			final List updateList = ((DataSetChanges) getPayload()).getUpdatedObject();
			for (Iterator iter = updateList.iterator(); iter.hasNext();) {
				UpdatedObject update = (UpdatedObject) iter.next();
				final Call call = update.getCall();
				// Updates without a Call are skipped and logged only at debug level, so the list
				// can end up shorter than the count used as its capacity.
				if (call == null) {
					if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
						MspLogger.log(LogService.LEVEL_DEBUG,
								"Encountered invalid update object in MessagingSyncResponse");
					}
				} else {
					calls.add(new CallInfo(call));
				}
			}
		} else {
			calls = Collections.emptyList();
		}
	}

	public List getEntries() {
		return calls;
	}

	public String getAction() {
		return SERVICE_INFO.getResponseAction();
	}

	public void accept(BaseHandler visitor) {
		visitor.visit((ListReply) this);
	}
}
