/*
 * Handles a server file-transfer invite for the messaging session, keyed by the invite's id and
 * its timestamp, which serves as the server transfer id. A decision is answered with an enabled
 * flag. Completion sends a transfer update only while a server-side connection for that id is
 * still registered.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.transfer.Connection2;
import net.rim.protocol.im.transfer.ContentDecision;
import net.rim.protocol.im.transfer.Endpoint;
import net.rim.protocol.im.transfer.TransferCallback;

class InviteTransferCallback implements TransferCallback {
	final MessagingSession owner;
	private final String id;
	private final Long serverTransferId;

	public InviteTransferCallback(MessagingSession owner, InboundMessage invite) {
		this.owner = owner;
		id = invite.getId();
		serverTransferId = invite.getTimestamp();
	}

	public void onComplete() {
		if (owner.getOwner().getIMXferContainer().getConnection(
				serverTransferId, Endpoint.SERVER) != null) {
			new TransferUpdateTask(owner, id, serverTransferId).run();
		}
	}

	public void onAbort() {
	}

	public void onDecision(ContentDecision answer) {
		PresenceUpdate2 response = owner.getOwner().getSessionConfig()
				.getConnectionConfig().getSessionFactory();
		response.setName2(id);
		response.setTime(serverTransferId);
		response.setEnabled(answer == ContentDecision.ACCEPT);
		// sendOnly: no reply is awaited.
		owner.sendOnly(response);
	}

	public void onEvent(Connection2 connection) {
	}
}
