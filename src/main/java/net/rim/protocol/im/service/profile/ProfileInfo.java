/*
 * LoginTask.applyProfile copies the passport, user id, avatar URL, display name and personal
 * status from this view into the session.
 */
package net.rim.protocol.im.service.profile;

import net.rim.protocol.im.service.sync.SyncChange;
import net.rim.utility.buffer2.Source2;

/**
 * Encapsulates user profile information.
 */
public interface ProfileInfo extends SyncChange {

	public String getPassport();

	public String getUserId();

	public String getDisplayName();

	public String getPersonalStatus();

	public String getAvatarUrl();

	public String getAvatarHash();

	public Source2 getAvatarContent();
}
