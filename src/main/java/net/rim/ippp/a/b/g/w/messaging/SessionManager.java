/*
 * Keeps every live Session2 in one static Hashtable keyed by username, shared by all
 * SessionManager instances, and leaves session creation, initialisation and the enabled check to
 * subclasses. startTimeoutMonitor launches a background thread that wakes once per timeout period,
 * sends out-of-coverage text to active sessions unless BBIM.load is set, and re-reads the period.
 * reserveSlot enforces improxy.maxsessions by evicting at most one long-idle session. logoutAll
 * notifies sessions, pauses a second and then calls the afterLogout hook. Loops over the table
 * hold the table's own lock, so puts and removes from other threads wait until they finish.
 */
package net.rim.ippp.a.b.g.w.messaging;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.shared.SharedLogger;

public abstract class SessionManager {
	public static Hashtable sessions = new Hashtable();
	private boolean bbimLoaded = false;

	/**
	 * Sleep period of the monitor thread in milliseconds; the default 1200000 is 20 minutes,
	 * replaced from improxy.session.timeout when the monitor starts and after each pass.
	 */
	private static long sessionTimeout = 1200000;

	public abstract void initialize();

	public abstract Session2 createSession(String host, String domain,
			ImProcessorThread listener);

	public void startTimeoutMonitor() {

		// BBIM.load is read only here, so the flag takes effect only once startTimeoutMonitor has
		// run, and later changes to it are not picked up.
		this.bbimLoaded = RimPublicProperties.getInstance().getBooleanProperty(
				"BBIM.load", false);

		sessionTimeout = RimPublicProperties.getInstance().getIntProperty(
				"improxy.session.timeout", 1200000);

		new Thread() {
			public void run() {
				while (true) {
					if (Thread.currentThread().isInterrupted()) {
						break;
					}
					try {
						try {
							// An interrupt during the sleep is caught and ignored, and the pass
							// then runs as usual.
							Thread.sleep(SessionManager.getSessionTimeout());
						} catch (InterruptedException e) {

						}

						// Locking the table keeps the enumeration stable while Hashtable put and
						// remove calls from other threads wait.
						synchronized (sessions) {
							Enumeration enumeration = sessions.elements();

							while (enumeration.hasMoreElements()) {
								Session2 session = (Session2) enumeration
										.nextElement();
								// A ServerException from any sendText ends the whole pass through
								// the Throwable handler below, so the remaining sessions wait for
								// the next wake-up.
								if ((session.isActive())
										&& (!SessionManager.isBbimLoaded(SessionManager.this)))
									session
											.sendText(LogUtil
													.formatKey("IM_OUT_OF_COVERAGE"));
							}
						}

						// Re-reading the property on every pass lets a changed timeout apply from
						// the next sleep without restarting the thread.
						SessionManager
								.updateSessionTimeout(RimPublicProperties
										.getInstance().getIntProperty(
												"improxy.session.timeout",
												1200000));
					} catch (Throwable t) {

						// Every failure is logged and swallowed so the monitor loop keeps running.
						SharedLogger.log(1, t.getMessage());
					}
				}
			}
		}.start();
	}

	/**
	 * Returns true when another session may be added: when the limit is zero or negative, when the
	 * table is below the limit, or after evicting one idle session. Returns false when the table
	 * is full and no session has been idle long enough.
	 */
	public boolean reserveSlot() {
		boolean reservedSlot = false;
		int maxSessions = 2000;

		try {
			// A malformed property value leaves the default of 2000 in place.
			maxSessions = RimPublicProperties.getInstance().getIntProperty(
					"improxy.maxsessions", 2000);
		} catch (NumberFormatException e) {
		}

		if (maxSessions <= 0) {
			return true;
		}
		synchronized (sessions) {
			if (sessions.size() < maxSessions) {
				return true;
			}

			Calendar nowCal = Calendar.getInstance();
			long now = nowCal.getTimeInMillis();

			Enumeration enumeration = sessions.keys();

			// The property is in seconds and is multiplied by 1000 as a long; the default 86400
			// gives 86400000 ms, so a session last active 25 hours ago (90000000 ms) is evicted.
			long sessionIdleTimeout = RimPublicProperties.getInstance()
					.getIntProperty("improxy.idletimeout", 86400) * 1000L;

			String username = null;
			while (enumeration.hasMoreElements()) {
				username = (String) enumeration.nextElement();

				Session2 session = (Session2) sessions.get(username);

				// Only the first idle session in enumeration order is taken, so one call frees at
				// most one slot.
				if (session != null) {
					long lastActivity = session.getLastActivity();
					if (now - lastActivity > sessionIdleTimeout) {
						try {
							// A ServerException from either send is ignored, and the session is
							// still removed.
							session.sendText("");
							session.getErrorResponder().sendCode(303, "");
						} catch (ServerException e) {
						}
						reservedSlot = true;
						break;
					}
				}
			}
			if (reservedSlot) {
				// Removal waits until the scan has ended, so the table does not change while its
				// key enumeration is in use.
				sessions.remove(username);
			}
		}
		return reservedSlot;
	}

	/**
	 * The one-second pause and afterLogout also run while this manager's lock is held, so the
	 * synchronized accessors wait for the whole logout.
	 */
	public synchronized void logoutAll() {
		LogUtil.logMessage(3, LogUtil.formatKey("IM_SERVER_LOGOUT_STARTED"));

		synchronized (sessions) {
			Enumeration enumeration = sessions.keys();
			while (enumeration.hasMoreElements()) {
				Session2 session = (Session2) sessions.get(enumeration
						.nextElement());
				// Only sessions reporting isClosed() get the empty text and code 303; no entry is
				// removed from the table here.
				if (session.isClosed()) {
					try {
						session.sendText("");
						session.getErrorResponder().sendCode(303, "");
					} catch (ServerException e) {
					}
				}
			}
		}

		LogUtil.logMessage(3, LogUtil.formatKey("IM_SERVER_LOGOUT_SESSIONS"));
		try {
			// An interrupt only shortens this wait before afterLogout runs.
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
		}

		afterLogout();

		LogUtil.logMessage(3, LogUtil.formatKey("IM_SERVER_LOGOUT_FINISHED"));
	}

	/**
	 * Hook run at the end of logoutAll; it is empty here so that subclasses can override it.
	 */
	public void afterLogout() {
	}

	public abstract boolean isEnabled();

	/**
	 * Replaces any session already stored under the same username, then logs the new table size;
	 * Hashtable throws NullPointerException for a null username or session.
	 */
	public void putSession(String username, Session2 session) {
		if (sessions.containsKey(username)) {
			sessions.remove(username);
		}
		sessions.put(username, session);
		LogUtil.logMessage(4, "LAYER = BBIM, EVENT = ActiveSessions: "
				+ sessions.size());
	}

	public synchronized boolean hasSession(String username) {
		return sessions.containsKey(username);
	}

	/**
	 * Returns null when no session is stored for the username.
	 */
	public synchronized Session2 getSession(String username) {
		return (Session2) sessions.get(username);
	}

	public synchronized void removeSession(String username) {
		sessions.remove(username);
		LogUtil.logMessage(4, "LAYER = BBIM, EVENT = ActiveSessions: "
				+ sessions.size());
	}

	/**
	 * Returns the public activeCount field, which is initialised to 0 below.
	 */
	public int getActiveCount() {
		return this.activeCount;
	}

	public static void setSessionTimeout(long sessionTimeout) {
		SessionManager.sessionTimeout = sessionTimeout;
	}

	public static long getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * Static accessor through which the monitor thread reads the instance's bbimLoaded flag.
	 */
	public static boolean isBbimLoaded(SessionManager sessionmanager) {
		return sessionmanager.bbimLoaded;
	}

	/**
	 * Same as setSessionTimeout but returns the new value; the monitor thread calls it on each
	 * pass.
	 */
	public static long updateSessionTimeout(long sessionTimeout) {
		SessionManager.sessionTimeout = sessionTimeout;
		return sessionTimeout;
	}

	public int activeCount = 0;
}
