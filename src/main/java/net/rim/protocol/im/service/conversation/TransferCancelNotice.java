/*
 * Cancel notice; MessagingSession aborts the connection or session matching getTransferId.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;

public interface TransferCancelNotice extends SyncChange {
	public String getCallId();
	public long getTransferId();
}
