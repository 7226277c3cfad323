package net.rim.ippp.chat;

import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.MessageSender;

/**
 * Watches a single user's awareness status and reports changes.
 * 
 */
public class UserStatusWatcher extends AbstractSametimeUser implements
		StatusListener {

	private AwarenessService awareness;

	private WatchList watchList;

	private String userId2;

	private STUser user;

	private MessageSender owner;

	private StatusState cache = null;

	/**
	 * Watches _user with this as the status listener, so changes arrive through userStatusChanged.
	 * userId starts as _userId and becomes the user's own id when _user is given.
	 */
	public UserStatusWatcher(String _userId, AwarenessService awarenessService,
			STUser _user, MessageSender servers) {

		userId2 = _userId;
		awareness = awarenessService;
		user = _user;
		userId = userId2;

		if (user != null)
			userId = user.getId().getId();

		watchList = awareness.createWatchList();

		watchList.addItem(user);

		watchList.addStatusListener(this);

		owner = servers;
	}

	/**
	 * Returns the the available status.
	 * 
	 * @return boolean
	 */

	public boolean isAvailable() {
		// Each getter fills the cache on first use. Because a new cache always counts as changed,
		// that first refresh also pushes the state to owner.
		if (cache == null) {
			refreshStatus();
		}
		return cache.available;
	}

	/**
	 * Returns the the away status.
	 * 
	 * @return boolean
	 */

	public boolean isAway() {
		if (cache == null) {
			refreshStatus();
		}
		return cache.away;
	}

	/**
	 * Returns the presence status.
	 * 
	 * @return int
	 */

	public int getStatusCode() {
		if (cache == null) {
			refreshStatus();
		}
		return cache.statusCode;
	}

	/**
	 * Returns the presence description.
	 * 
	 * @return java.lang.String
	 */

	public String getStatusText() {
		if (cache == null) {
			refreshStatus();
		}
		return cache.statusText;
	}

	/**
	 * Invoked when the status of a watched user has changed; refreshes the
	 * cached status and consumes the event.
	 * 
	 * @param event
	 *            A StatusEvent instance containing the list of contacts whose
	 *            status has changed.
	 * 
	 */

	public void userStatusChanged(StatusEvent event) {

		LogUtil.logMessage(4, LogUtil.formatKey("ST_STATUS_CHANGED") + getValue());
		refreshStatus();
		event.setConsumed(true);
	}

	/**
	 * Invoked when the awareness services lose track of the group's status.
	 * 
	 * @param event
	 *            The status event.
	 * 
	 */

	public void groupCleared(StatusEvent event) {

	}

	private STUserStatus fetchStatus() {

		return awareness.findUserStatus(user);
	}

	/**
	 * Updates the cached connection information for the user based on the
	 * current awareness status and returns whether it changed.
	 */

	@Override
	public boolean refreshStatus() {

		// flag is true when the cache is new or available, away or statusCode differ from the
		// mapped values. Owner is notified only then, so a change in text alone is not sent.
		boolean flag = false;

		if (cache == null) {

			cache = new StatusState();
			flag = true;
		}

		STUserStatus userstatus = fetchStatus();

		// A null status leaves the cache as it is. A new cache then reports not available, not
		// away, code 0 and empty text.
		if (userstatus != null) {
			if (userstatus.getStatusDescription() != null) {

				cache.statusText = userstatus.getStatusDescription();
			}
			// Maps the Sametime status type to the cached flags and code
			switch (userstatus.getStatusType()) {

			// Status types not listed keep the previous flags and code.
			default:
				break;

			// Types 0 and -32768 map to unavailable with code 0. Type 32 maps to code 1, and 544
			// to code 1 with away set. Type 96 maps to 2, 128 to 3 and 64 to 4.
			case 0:
				if (cache.available) {

					flag = true;
				}
				if (cache.statusCode != 0) {

					flag = true;
				}
				if (cache.away) {

					flag = true;
				}
				cache.available = false;
				cache.away = false;
				cache.statusCode = 0;

				break;

			case 32:
				if (!cache.available) {
					flag = true;
				}
				if (cache.statusCode != 1) {
					flag = true;
				}
				if (cache.away) {
					flag = true;
				}
				cache.available = true;
				cache.away = false;
				cache.statusCode = 1;
				break;
			
			case 96:
				if (!cache.available) {
					flag = true;
				}
				if (cache.statusCode != 2) {
					flag = true;
				}
				if (cache.away) {
					flag = true;
				}
				cache.available = true;
				cache.away = false;
				cache.statusCode = 2;
				break;

			case 544:
				if (!cache.available) {
					flag = true;
				}
				if (cache.statusCode != 1) {
					flag = true;
				}
				if (!cache.away) {
					flag = true;
				}
				cache.available = true;
				cache.statusCode = 1;
				cache.away = true;
				break;
                
			case 64:
				if (!cache.available) {
					flag = true;
				}
				if (cache.statusCode != 4) {
					flag = true;
				}
				if (cache.away) {
					flag = true;
				}
				cache.available = true;
				cache.away = false;
				cache.statusCode = 4;
				break;
                
			case 128:
				if (!cache.available) {
					flag = true;
				}
				if (cache.statusCode != 3) {
					flag = true;
				}
				if (cache.away) {
					flag = true;
				}
				cache.available = true;
				cache.away = false;
				cache.statusCode = 3;
				break;
                
			case -32768:
				if (cache.available) {
					flag = true;
				}
				if (cache.statusCode != 0) {
					flag = true;
				}
				if (cache.away) {
					flag = true;
				}
				cache.available = false;
				cache.away = false;
				cache.statusCode = 0;
				break;
			}
		}
		LogUtil.logMessage(4, LogUtil.formatKey("ST_CUR_STATUS") + userId
				+ LogUtil.formatKey("ST_PRESENCE_5") + cache.available
				+ LogUtil.formatKey("ST_PRESENCE_2") + cache.away
				+ LogUtil.formatKey("ST_PRESENCE_3") + cache.statusCode
				+ LogUtil.formatKey("ST_PRESENCE_4") + cache.statusText);

		// Send exceptions are swallowed. The cache already holds the new state, so a failed
		// notification is not repeated until the next change.
		if (flag) {
			try {
				owner.sendMixed(
						user.getId().getId(),
						cache.available,
						cache.away,
						cache.statusCode,
						cache.statusText);
			} catch (Exception exception) {
			}
		}

		return flag;
	}

	/**
	 * Keeps the cached status information for a user or group.
	 */

	private static class StatusState {
		boolean available;

		boolean away;

		int statusCode;
		
		boolean pending;

		String statusText;
		{
			// Starting empty keeps null out of the log line and the first notification when no
			// description arrives.
			statusText = "";
		}
	}

	@Override
	public STUser getUser() {
		return user;
	}

}
