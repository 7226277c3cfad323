package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.core.types.STUser;

import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.ProxyStatusConstants;

/**
 * Base contact backed by an STUser supplied by the subclass. The id is cached after first use.
 */
public abstract class SametimeUser extends ContactBase implements ProxyStatusConstants {

	// User id
	protected String userId;
	
	public SametimeUser() {
		super();
	}

	public abstract STUser getSTUser();

	/**
	 * Get blocked state of the contact
	 * @return blocked state
	 */
	public boolean getblocked() {
		return false;
	}

	/**
	 * Get short-form Internet ID of the contact
	 * @return ID of the contact
	 */
	public String getid() {
		// The id is cached only once an STUser exists. Until then "" is returned and not cached.
		if (userId == null) {
			STUser user = getSTUser();
			if(user == null){
				return "";
			}
			userId = user.getId().getId();
		}
		return userId;
	}

	/**
	 * Get short-form display name of the contact
	 * @return name of the contact
	 */
	public String getname() {
		// Fallback order: nickname, then name, then display name, then id. Empty strings count as
		// missing for the first two only.
		STUser user = getSTUser();
		if(user == null){
			return "";
		}
		String name = user.getNickName();

		if (name == null || name.length() == 0) {
			name = user.getName();
		}

		if (name == null || name.length() == 0) {
			name = (user.getDisplayName() == null) ? getid() : user.getDisplayName();
		}

		return name;
	}

	/**
	 * Get pending state of the contact
	 * @return pending state
	 */
	public boolean getpending() {
		return false;
	}

}
