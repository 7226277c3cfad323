/*
 * Carries one decoded HTTP response for a session onto the in-order executor. run logs the time
 * since the job's start time as value 100, then passes the message to the session's
 * onHttpResponse.
 */
package net.rim.ippp.im.cwa.session;

import net.rim.ippp.threading.TimedJob;
import net.rim.ippp.proxy.logging.ProxyLog;

/**
 * Job for thread dispatching in InOrderThreadPool.
 */
public class MessageReceivedJob extends TimedJob {

	/*
	 * Session
	 */
	private ImCwaSession session;

	/*
	 * Message
	 */
	private Object message;

	/**
	 * Constructor.
	 */
	public MessageReceivedJob(ImCwaSession session, Object message) {
		super(session);
		this.session = session;
		this.message = message;
	}

	public void run() {

		session.logValue(100,
				"InOrderThreadPoolExecutor time elapsed since target start time", (int) (System
						.currentTimeMillis() - startTime));

		try {
			// message handler
			session.onHttpResponse(message);
		} catch (Exception exception) {

			// A message-less exception is logged with its stack trace; otherwise only its message
			// is logged. Nothing is rethrown.
			String s = exception.getMessage();
			if (s == null) {
				ProxyLog.logException(2, exception);
			} else {
				ProxyLog.logAtLevel(2, s);
			}
		}
	}
}
