/*
 * Changes the local user's Sametime privacy list for one user and waits briefly for the server's
 * reply. updatePrivacy registers this object as privacy listener, requests the change and blocks
 * on lock. The denied or changed callback records the resulting list, unregisters, notifies the
 * waiter and reports the outcome through sendResult.
 */
package net.rim.ippp.chat.sametime.listeners;

import com.lotus.sametime.community.MyPrivacyEvent;
import com.lotus.sametime.community.MyPrivacyListener;
import com.lotus.sametime.core.types.STPrivacyList;
import com.lotus.sametime.core.types.STUser;

import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.chat.sametime.SametimeConnection;

/**
 * Adds a {@link STUser} to or removes it from the privacy list of the local user.
 */
public class PrivacyUpdater implements MyPrivacyListener {

	public SametimeConnection session;

	/**
	 * Monitor shared by updatePrivacy and the callbacks. wait releases it, so a callback can take
	 * it and notify.
	 */
	private Object lock = new Object();

	private STPrivacyList privacyList;

	public STUser user;

	public PrivacyUpdater (final SametimeConnection session, STUser user) {
		this.session = session;
		this.user = user;
	}

	/**
	 * Update privacy list on the sametime server.
	 * 
	 * @param action
	 *            true to add the user to the list, false to remove it
	 * @return the privacy list reported by the server, or null if no answer arrived in time
	 */
	public STPrivacyList updatePrivacy (boolean action) {
		synchronized (lock) {
			// get the current list
			STPrivacyList list = session.getLogin().getMyPrivacy();
			// only modify exclusion lists
			if (list != null && list.isExcluding()) {
				// An excluding list is edited in place. With no list or a non-excluding one,
				// adding replaces it with a new STPrivacyList(true) holding only this user, while
				// removing passes the list on unchanged.
				if (action) {
					// add the user to the exclusion list
					list.addUser(user);
				} else {
					// remove from exclusion list
					list.removeUser(user);
				}
			} else {
				// create a new list containing the contact
				if (action) {
					list = new STPrivacyList(true);
					list.addUser(user);
				}
			}
			// The listener is added before the change is requested, so a quick reply is not
			// missed.
			session.getLogin().addMyPrivacyListener(this);
			// change privacy and wait
			session.getLogin().changeMyPrivacy(list);
			try {
				// Waits at most 600 ms. privacyList is not reset first, so after a timeout the
				// method returns the list from an earlier callback, or null if none has arrived
				// yet.
				lock.wait(600);
			} catch (InterruptedException e) {
			}
		}
		return privacyList;
	}

	public void changeMyPrivacyDenied (MyPrivacyEvent evt) {
		ProxyLog.logWithDevice(session.getDevice(), "ChangeMyPrivacyDenied", "Failed");
		// On denial the list is read back from the login, so the caller sees the list still in
		// force.
		privacyList = session.getLogin().getMyPrivacy();
		synchronized (lock) {
			session.getLogin().removeMyPrivacyListener(this);
			lock.notify();
		}
		try {
			// Errors from reporting the result are ignored; the waiter has already been released.
			session.getRequestSender().sendResult(100,
					"Change Privacy Denied", null, user.getId().getId(), false);
		} catch (Exception ex) {
		}
	}

	public void myPrivacyChanged (MyPrivacyEvent evt) {
		ProxyLog.logWithDevice(session.getDevice(), "MyPrivacyChanged", "Successful");
		privacyList = evt.getPrivacyList();
		synchronized (lock) {
			session.getLogin().removeMyPrivacyListener(this);
			lock.notify();
		}
		try {
			session.getRequestSender().sendResult(0, "Privacy Changed", "",
					user.getId().getId(), true);
		} catch (Exception ex) {
		}
	}

}
