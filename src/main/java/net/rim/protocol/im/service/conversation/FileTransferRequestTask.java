/*
 * Sends the server a transfer request for a file in a conversation and acts on the reply. The
 * reply's server transfer id is stored on the handler. When a local outbound transfer exists, its
 * next file is accepted or declined by the reply's active flag. With no local transfer, an active
 * reply instead gets a TransferUpdateTask. A failed request declines the next file if a transfer
 * exists.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.transfer.ContentDecision;
import net.rim.protocol.im.transfer.OutboundTransfer;

class FileTransferRequestTask extends ConversationRequest {
	final TransferHandler handler;
	private final ObjectMeta meta;

	FileTransferRequestTask(TransferHandler handler, Conversation conversation,
	        ObjectMeta meta) {
		super(handler.owner, conversation);
		this.handler = handler;
		this.meta = meta;
	}

	public void handleInfo(ConversationInfo data) {
		// The handler's id is set before findTransfer runs.
		handler.serverTransferId = data.getTimestamp();
		OutboundTransfer transfer = handler.findTransfer();
		if (transfer != null) {
			transfer.setServerTransferId(data.getTimestamp());
			transfer
			        .sendNextFile(data.isActive() ? ContentDecision.ACCEPT
			                : ContentDecision.DECLINE);
			return;
		}
		if (data.isActive()) {
			new TransferUpdateTask(handler.owner, data.getId(), data
			        .getTimestamp()).run();
		}
	}

	@Override
	public void onFailure(int status, String description) {
		OutboundTransfer transfer = handler.findTransfer();
		if (transfer != null) {
			transfer.sendNextFile(ContentDecision.DECLINE);
		}
	}

	@Override
	public void onResult(Object data) {
		handleInfo((ConversationInfo) data);
	}

	@Override
	public void run() {
		FileTransferUpdate request = handler.owner.getOwner()
		        .getSessionConfig().getConnectionConfig().getAckFactory();
		// The label is the conversation's MSP id.
		request.setLabel(handler.conversation.getMspId());
		request.setFile(meta);
		handler.owner.sendTracked(request, this);
	}
}
