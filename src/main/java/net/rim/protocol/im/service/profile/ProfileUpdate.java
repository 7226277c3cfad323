/*
 * Profile change carrying only a user id and avatar URL.
 */
package net.rim.protocol.im.service.profile;

import net.rim.protocol.im.service.sync.SyncChange;

public interface ProfileUpdate extends SyncChange {

	public String getUserId();

	public String getAvatarUrl();
}
