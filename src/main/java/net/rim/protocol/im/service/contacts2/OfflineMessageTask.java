/*
 * Sends an offline instant message: chained setters fill the contact id, passport and body, then
 * run checks that none is null and sends an outbound message of body type OFFLINE_IM, addressed to
 * the passport and from the contact id, through the message manager. A success response needs no
 * action. Four messaging faults become onFailure calls, which log at debug level and tell the
 * server listener through onOfflineMessageFailed with the contact id; other faults go to the base
 * handler.
 */
package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.ServiceFault;
import net.rim.protocol.im.service.conversation.AckResponse;
import net.rim.protocol.im.service.conversation.BodyType;
import net.rim.protocol.im.service.conversation.ChatState;
import net.rim.protocol.im.service.conversation.MessagingFault;
import net.rim.protocol.im.service.conversation.OutboundMessage;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/*
 * Sends an offline instant message to a contact.
 */
public class OfflineMessageTask extends AbstractTask {

	private String passport;
	private transient String messageBody;
	private String contactId;

	public OfflineMessageTask(ImSession session) {
		super(session);
	}

    /**
     * Each setter returns this, so a caller can write new
     * OfflineMessageTask(s).setContactId(id).setPassport(p).setMessageBody(b).run().
     */
    public OfflineMessageTask setContactId (String contactId) {
    	this.contactId = contactId;
        return this;
    }

    public OfflineMessageTask setPassport (String passport) {
        this.passport = passport;
        return this;
    }

    public OfflineMessageTask setMessageBody (String body) {
    	this.messageBody = body;
        return this;
    }


	@Override
	public void run() {
		// Need to check the passport,messagebody, contact id
		if( contactId == null||passport == null ||messageBody == null ) {

			// A missing value is reported as an error and nothing is sent; an empty string still
			// passes this check.
			reportError(new IllegalArgumentException("Contact id, passport and message body cannot be null"));
		}
		else {
			ImSession connection = getConnection();
			// Create transaction packet.
			OutboundMessage packet = connection.getSessionConfig().getConnectionConfig().getSubscribeFactory();
			packet.setTo (passport);
			packet.setChatState (ChatState.DEFAULT);
			packet.setFrom (contactId);
			packet.setBodyType (BodyType.OFFLINE_IM);
			packet.setMessageBody (messageBody);

			// Send asynchronously.
			connection.getMessageManager().sendAsync(packet, this);
		}
	}

	public void onOfflineResult(AckResponse packet) {
		// No action.
	}

	@Override
	protected boolean handleFault(ServiceFault fault) {
		boolean handled = false;
		// Faults are compared by identity, so only these four constants are handled here.
		if (fault == MessagingFault.ACTION_NOT_SUPPORTED ||
				fault == MessagingFault.SENDING_PAGE_IM_NOT_ALLOWED||
				fault == MessagingFault.CANT_RECEIVE_OFFLINE_IM||
				fault == MessagingFault.INVALID_CAPABILITY_TYPE) {
			onFailure(fault.getCode(), fault.getNamespace());
			handled = true;
		}
		// When handled is true, || short-circuits and super.handleFault is not called.
		return handled || super.handleFault(fault);
	}

	@Override
	public void onFailure(int errorCode, String errorMessage) {

		// Log failure.
		if (MspLogger.isEnabled(LogService.LEVEL_DEBUG))
		{
			PaneLogAttribute log = new PaneLogAttribute();
			getConnection().fillLogAttributes(log);
			log.appendPair(LogTags.METHOD_KEY, "OfflineMessage:failed");
			log.appendInt(LogTags.ERROR_CODE, errorCode);
			log.appendPair(LogTags.ERROR_MSG, errorMessage);
			MspLogger.log(LogService.LEVEL_DEBUG, log);
		}

		// Notify the listener.
		try {
			// The listener gets a null message rather than errorMessage; only the debug log
			// records the message text.
			getConnection().getServerListener().onOfflineMessageFailed(errorCode, null, contactId);
		} catch (CwaException e) {
			// A listener exception is printed to standard error, not passed to reportError.
			e.printStackTrace();
		}
	}

	@Override
	public void onResult(Object data)
	{
		// The cast assumes an AckResponse; any other type throws ClassCastException.
		onOfflineResult((AckResponse) data);
	}


}
