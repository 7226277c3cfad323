package net.rim.protocol.im.service.conversation;

import java.util.Iterator;

/**
 * Queries the server for this conversation's MSP id and passes the matching entry to
 * Conversation.handleSyncResponse.
 */
class ConversationSyncTask extends ConversationTask {

	ConversationSyncTask(Conversation conversation) {
		super(conversation);
	}

	public void handleSyncList(ListReply response) {
		ContactSyncResult info = null;
		// The first entry whose id equals mspId wins. If none matches, null is passed on. The
		// mspId must be non-null.
		for (Iterator I = response.getEntries().iterator(); I.hasNext();) {
			ContactSyncResult result = (ContactSyncResult) I.next();
			if (conversation.mspId.equals(result.getId())) {
				info = result;
				break;
			}
		}
		Conversation.handleSyncResponse(conversation, info);
	}

	/**
	 * A failure is reported the same way as "not found": with a null result.
	 */
	@Override
	public void onFailure(int status, String description) {
		Conversation.handleSyncResponse(conversation, null);
	}

	@Override
	public void run() {
		ContactQuery request = conversation.owner.getOwner()
				.getSessionConfig().getRequestFactory().newContactQuery();
		request.setFilter(conversation.mspId);
		conversation.owner.sendTracked(request, this);
	}

	@Override
	public void onResult(Object result) {
		handleSyncList((ListReply) result);
	}
}
