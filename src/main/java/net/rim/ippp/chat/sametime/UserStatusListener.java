/*
 * Keeps the last known awareness status of one Sametime user and pushes it to an ImRequestSender
 * as presence flags. The status is read lazily: a getter that finds no status yet calls
 * updateStatus. That asks the AwarenessService for the live STUserStatus, maps it onto a Status
 * and forwards it only when it differs from the stored one. userStatusChanged runs the same
 * refresh when the library reports a change, and callers can force a resend with
 * refreshStatus(true).
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.ImRequestSender;

/**
 * Tracks the awareness status of a single {@link STUser} and forwards changes through an {@link ImRequestSender}.
 */
public class UserStatusListener extends SametimeUserBase implements StatusListener {
	/**
	 * Presence snapshot sent through sendPresenceFlags. A fresh instance means unavailable, not
	 * mobile, status code 0 and an empty description.
	 */
	class Status {
		public boolean available, mobile, extra;

		public String description = "";

		public int statusCode;

		public Status () {
			
		}

		@Override
		public boolean equals (Object o) {
			// Equality covers available, mobile, statusCode and description, and two null
			// descriptions count as equal. extra takes no part, so statuses that differ only there
			// are equal.
			if (!(o instanceof Status)) {
				return false;
			}
			Status s = (Status) o;
			if ((s.available != available) || (s.mobile != mobile) || (s.statusCode != statusCode)
					|| (!(((description == null) && (s.description == null)) || ((description != null) && description
							.equals(s.description))))) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Null until the first refresh. The getters rely on refreshStatus storing a non-null value
	 * before they read a field.
	 */
	private Status status = null;

	private AwarenessService awareness;

	private ImRequestSender presenceListener;

	private STUser user;

	public UserStatusListener (AwarenessService awFactory, STUser user, ImRequestSender presenceListener) {
		this.user = user;
		// cachedId, inherited from SametimeUserBase, is filled from the user's id only when a user
		// is given.
		if (this.user != null) {
			cachedId = this.user.getId().getId();
		}
		this.awareness = awFactory;
		this.presenceListener = presenceListener;
	}

	public int getContactType () {
		return 0;
	}

	public boolean isAvailable () {
		if (status == null) {
			updateStatus();
		}
		return status.available;
	}

	public boolean isMobile () {
		if (status == null) {
			updateStatus();
		}
		return status.mobile;
	}

	public int getStatusCode () {
		if (status == null) {
			updateStatus();
		}
		return status.statusCode;
	}

	public String getStatusDescription () {
		if (status == null) {
			updateStatus();
		}
		return status.description;
	}

	@Override
	public boolean updateStatus () {
		return refreshStatus(false);
	}

	/**
	 * Retrieve status of the {@link STUser} and forward this information if necessary.
	 * 
	 * @param force
	 *            forces the status to be forwarded. False will only cause the status to be sent if it was changed.
	 * @return true if the status was forwarded.
	 */
	public boolean refreshStatus (boolean force) {

		if (status == null) {
			status = new Status();
		}
		// If the awareness service has no status for the user, newStatus keeps its defaults, which
		// reads as unavailable with code 0.
		STUserStatus liveStatus = fetchUserStatus();
		Status newStatus = new Status();
		if (liveStatus != null) {
			if (liveStatus.getStatusDescription() != null) {
				newStatus.description = liveStatus.getStatusDescription();
			}
			// Each status type maps to flags and a code. For example, type 96 gives available
			// true, mobile false and code 2. An unlisted type keeps the defaults but still carries
			// the description.
			switch (liveStatus.getStatusType()) {
			case -32768:
				newStatus.available = false;
				newStatus.mobile = false;
				newStatus.statusCode = 0;
				break;
			case 0:
				newStatus.available = false;
				newStatus.mobile = false;
				newStatus.statusCode = 0;
				break;
			case 8:
				newStatus.available = true;
				newStatus.mobile = false;
				newStatus.statusCode = 4;
				break;
			case 32:
				newStatus.available = true;
				newStatus.mobile = false;
				newStatus.statusCode = 1;
				break;
			case 64:
				newStatus.available = true;
				newStatus.mobile = false;
				newStatus.statusCode = 0;
				break;
			case 96:
				newStatus.available = true;
				newStatus.mobile = false;
				newStatus.statusCode = 2;
				break;
			case 128:
				newStatus.available = true;
				newStatus.mobile = false;
				newStatus.statusCode = 3;
				break;
			case 0x0220:
				newStatus.available = true;
				newStatus.statusCode = 1;
				// Only this type can mark the user mobile, and only as the improxy.mobile.status
				// property says; the property counts as true when unset.
				newStatus.mobile = SametimeGateway.getInstance().getBooleanProperty("improxy.mobile.status", true);
				break;
			default:
				// unknown status code
				break;
			}
		}

		// a status is forwarded if:
		// - it was requested (force == TRUE)
		// - the current status is null
		// - the current status does not equal the previous one

		if ((force) || (status == null) || (!status.equals(newStatus))) {
			// The new status is stored before sending. If sendPresenceFlags throws, the method
			// returns false, and a later unforced refresh with the same values also returns false
			// and sends nothing.
			status = newStatus;

			ProxyLog.logAtLevel(4, ProxyLog.lookupKey("ST_CUR_STATUS") + user.getId().getId() + ProxyLog.lookupKey("ST_PRESENCE_2")
					+ status.mobile + ProxyLog.lookupKey("ST_PRESENCE_3") + status.statusCode + ProxyLog.lookupKey("ST_PRESENCE_4") + status.description);

			try {
				presenceListener.sendPresenceFlags(user.getId().getId(), status.available, status.mobile,
						status.statusCode, status.description);
			} catch (Exception e) {
				return false;
			}

			// let caller know status was forwarded
			return true;
		}

		// status has not changed considering what has been requested
		return false;

	}

	private STUserStatus fetchUserStatus () {
		return awareness.findUserStatus(user);
	}

	@Override
	public STUser getUser () {
		return user;
	}

	/**
	 * Fired when the status of a {@link STUser} changes. Refreshes and forwards the status.
	 */
	public void userStatusChanged (StatusEvent evt) {

		// refresh the status
		updateStatus();

		// The event is marked consumed after the refresh, whether or not anything was forwarded.
		evt.setConsumed(true);
	}

	public void groupCleared (StatusEvent evt) {
	}
}
