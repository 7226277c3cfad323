/*
 * Session bound to the single ProfileService descriptor; full profile info and profile updates are
 * both passed unchanged to handleTimed.
 */
package net.rim.protocol.im.service.profile;

import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.session.ServiceSession;

public class ProfileHandler extends ServiceSession implements ProfileEvents {

	public ProfileHandler(ImSession session) {
		super(ProfileService.getInstance(), session);
	}

	@Override
	public void handleProfileInfo(ProfileInfo profile) {
		handleTimed(profile);
	}

	@Override
	public void handleProfileUpdate(ProfileUpdate update) {
		handleTimed(update);
	}
}
