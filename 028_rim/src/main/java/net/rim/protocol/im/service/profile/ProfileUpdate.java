package net.rim.protocol.im.service.profile;

import net.rim.protocol.im.service.msp30.sync.WmlCodeBook;

/**
 * A profile update event carries only the user id and the avatar URL.
 */
public interface ProfileUpdate extends WmlCodeBook {

	public String getUserId();

	public String getAvatarUrl();
}
