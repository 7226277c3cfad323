package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.core.types.STUser;

import net.rim.device.im.packet.Attribute2;

/**
 * Base for buddies backed by an STUser
 */
public abstract class SametimeBuddyBase extends Attribute2 implements UserStatusConstants {
	/**
	 * The id of the STUser, cached on first use
	 */
	protected String userId;

	public abstract STUser getSTUser();

	/**
	 * Overrides Attribute2 method
	 */
	@Override
	public String getName() {
		// Falls back from nickname to name to display name, then to the user id; a null user gives
		// an empty name.
		STUser user = getSTUser();
		if (user == null)
			return "";

		String name = user.getNickName();
		if (name == null || name.length() == 0) {
			name = user.getName();
		}
		if (name == null || name.length() == 0) {
			name = user.getDisplayName() == null ? getGroup() : user.getDisplayName();
		}
		
		return name;
	}

	/**
	 * Overrides Attribute2 method
	 */
	@Override
	public boolean isHidden() {
		return false;
	}

	/**
	 * Overrides Attribute2 method
	 */
	@Override
	public String getGroup() {
		// The id is cached only once a user exists; with a null user "" is returned and not
		// cached, so a later call tries again.
		if (userId == null) {
			STUser user = getSTUser();
			if (user == null)
				return "";
			userId = user.getId().getId();
		}
		return userId;
	}

	/**
	 * Overrides Attribute2 method
	 */
	@Override
	public boolean isReadOnly() {
		return false;
	}
}
