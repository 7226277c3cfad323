/*
 * Asks the server for one conversation's record and hands the matching entry, or null, to
 * Conversation.handleSyncResponse.
 */
package net.rim.protocol.im.service.conversation;

import java.util.Iterator;

class ConversationSyncTask extends ConversationTask {

	ConversationSyncTask(Conversation conversation) {
		super(conversation);
	}

	/**
	 * Picks the first entry whose id equals the conversation's MSP id; mspId must be non-null, and
	 * with no match info stays null.
	 */
	public void handleSyncList(ListReply response) {
		CallDetails info = null;
		for (Iterator I = response.getEntries().iterator(); I.hasNext();) {
			CallDetails result = (CallDetails) I.next();
			if (conversation.mspId.equals(result.getId())) {
				info = result;
				break;
			}
		}
		conversation.handleSyncResponse(info);
	}

	@Override
	public void onFailure(int status, String description) {
		// A failed request reports null, the same as a reply with no matching entry.
		conversation.handleSyncResponse(null);
	}

	@Override
	public void run() {
		ConversationResponse request = conversation.owner.getOwner()
				.getSessionConfig().getConnectionConfig().getContactFactory();
		request.setFilter(conversation.mspId);
		conversation.owner.sendTracked(request, this);
	}

	@Override
	public void onResult(Object result) {
		handleSyncList((ListReply) result);
	}
}
