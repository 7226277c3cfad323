/*
 * Status event with start and end times; MessagingSession dispatches it as an event.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncInfo;

public interface StatusInfo extends SyncInfo {
	public String getStatus();
	public long getStartTime();
	public long getEndTime();
}
