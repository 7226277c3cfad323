package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.msp30.sync.SyncReply;

/**
 * Reply carrying a ResultCode, handled as timed by MessagingSession.
 */
public interface ResultResponse extends SyncReply {
	public ResultCode getResult();
}
