package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.msp30.sync.SyncNotice;

/**
 * The timestamp keys the transfer lookup in MessagingSession.onTransferCancel.
 */
public interface TransferCancelNotice extends SyncNotice {
	public String getId();
	public long getTimestamp();
}
