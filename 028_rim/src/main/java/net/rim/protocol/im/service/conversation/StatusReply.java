package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.msp30.sync.SyncReply;

public interface StatusReply extends SyncReply {
	/**
	 * Status value a successful reply reports through getStatus().
	 */
	public final static String SUCCESS = "Success";

	public String getStatus();
}
