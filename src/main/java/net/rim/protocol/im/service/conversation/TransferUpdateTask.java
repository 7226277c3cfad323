/*
 * Sends a transfer update with a label and length, ignoring results and plain failures.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.protocol.im.service.contacts2.AbstractTask;

class TransferUpdateTask extends AbstractTask {
	final MessagingSession owner;
	private final String label;
	private final Long length;

	public TransferUpdateTask(MessagingSession owner, String label, Long length) {
		super(owner.getOwner());
		this.owner = owner;
		this.label = label;
		this.length = length;
	}

	@Override
	public void onResult(Object result) {
	}

	@Override
	public void onFault(SyncResponse response) {
		// A fault whose description is exactly "Invaild ObjectId sent", the text of
		// MessagingSession's INVALID_OBJECT_ID, is swallowed; any other fault, including one with
		// a null description, goes to the parent.
		if (!"Invaild ObjectId sent".equals(response.getDescription())) {
			super.onFault(response);
		}
	}

	@Override
	public void onFailure(int code, String message) {
	}

	@Override
	public void run() {
		TransferUpdate request = owner.getOwner().getSessionConfig()
				.getConnectionConfig().getMetaFactory();
		request.setLabel(label);
		request.setLength(length);
		owner.sendTracked(request, this);
	}
}
