/*
 * Sync controller for writing a profile, with text setters for identity and status fields and an
 * avatar update pairing a URL with content.
 */
package net.rim.protocol.im.service.profile;

import net.rim.protocol.im.service.session.MessageContent;
import net.rim.protocol.im.service.sync.SyncController;

public interface ProfileUpdater extends SyncController {

	public void setPassport(String text);

	public void setUserId(String text);

	public void setDisplayName(String text);

	public void setPersonalStatus(String text);

	public void updateAvatar(String url, MessageContent content);
}
