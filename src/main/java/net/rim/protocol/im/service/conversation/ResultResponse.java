/*
 * Reply carrying a result code; MessagingSession passes it to handleTimed.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;

public interface ResultResponse extends SyncChange {
	public ResultCode getResult();
}
