package net.rim.protocol.gme.implementation.tracker;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.rim.protocol.gme.implementation.GmeProtocol;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.shared.service.log.LogService;

/**
 * @brief Periodically removes expired messages from MessageTracker internal
 *        map.
 *        <p>
 *        An instance of this class is associated with a MessageTracker
 *        instance.
 */
class CleanupThread extends Thread {
	final MessageTracker tracker;

	CleanupThread(MessageTracker messageTracker, ThreadGroup g,
			String name) {
		super(g, name);
		tracker = messageTracker;
	}

	@Override
	public void run() {
		Vector expired;

		while (!isInterrupted()) {
			try {
				Thread.sleep(tracker.cleanupIntervalMillis);
			} catch (InterruptedException ex) {
				// Catching the exception clears the interrupted flag. If the protocol is still
				// running, the sleep is only cut short and a cleanup pass runs at once.
				if (GmeProtocol.isStopped()) {
					return;
				}
			}

			// Keys are gathered during iteration and removed after it, because removing through
			// the map while iterating its entry set would throw ConcurrentModificationException.
			expired = new Vector();

			// lock the tracker entries to ensure mutual exclusion
			synchronized (tracker.entries) {
				// This is how we determine which messages have expired
				for (Iterator iter = tracker.entries.entrySet().iterator(); iter
						.hasNext();) {
					Map.Entry entry = (Map.Entry) iter.next();
					TrackedMessage trackerData = (TrackedMessage) entry
							.getValue();

					if (trackerData.isExpired()) {
						expired.add(entry.getKey());
						if (GmeLogger.isLoggable(LogService.LEVEL_ALL)) {
							GmeLogger.logPane(
									LogService.LEVEL_ALL,
									"GME cleanup: removing expired message",
									"Id="
											+ trackerData.getMessageId()
											+ ", LayerId="
											+ trackerData.getLayerId()
											+ ", is_deliveredReceived=false, is_handledReceived=false");
						}
					}
				}

				// Clean them out of the tracker
				tracker.entries.keySet().removeAll(expired);
			}

			// A count is logged only when this pass removed at least one entry.
			if (!expired.isEmpty()) {
				GmeLogger.logPane(LogService.LEVEL_INFO,
						"GME cleanup: expired messages removed", Integer
								.toString(expired.size()));
			}
		}
	}
}
