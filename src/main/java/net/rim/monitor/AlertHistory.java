package net.rim.monitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Maintains a record of all alerts generated while monitoring the MDS
 * servers.
 *
 */
public class AlertHistory {

	/** The singleton instance of the class. */
	private static AlertHistory instance;

	/**
	 * The map of all current alert associated with each MDS instance In doing so
	 * we can maintain a reference to the MDS that originated the alert.
	 */
	private Map current = Collections.synchronizedMap(new HashMap());

	/**
	 * The list of alerts history items. The items in the history are ordered
	 * by start time, newest first.
	 */
	private List history = Collections.synchronizedList(new ArrayList());

	/**
	 * Returns the instance of this class. Always returns the same AlertHistory
	 * object.
	 * 
	 * @return the AlertHistoy instance.
	 */
	public synchronized static AlertHistory getInstance() {
		// Created lazily under the class lock, so concurrent first calls still get one instance.
		if (instance == null) {
			instance = new AlertHistory();
		}
		return instance;
	}

	/** Constructor defined as private to ensure the singleton nature of this class. */
	private AlertHistory() {
	}

	/**
	 * Updates the alert history with the data the given
	 * <code>StatisticsSnapshot</code>.
	 * 
	 * @param snapshot
	 *            the snapshot holding the current alerts of an MDS instance.
	 */
	public synchronized void update(StatisticsSnapshot snapshot) {
		// Current alerts are grouped by host address, then keyed by alert type, so the same type
		// on two hosts gives two items.
		Map currentAlerts = (Map) current.get(snapshot.getMDSHostAddress());

		if (currentAlerts == null) {
			currentAlerts = Collections.synchronizedMap(new HashMap());
			current.put(snapshot.getMDSHostAddress(), currentAlerts);
		}

		// An alert type already current keeps its original item and start time. Only a type not
		// yet current gets a new item stamped now.
		List newAlerts = Arrays.asList(snapshot.getAlerts());
		for (int i = 0; i < newAlerts.size(); i++) {
			Alert alert = (Alert) newAlerts.get(i);

			// If the current list does not contain current alert
			// then add it, otherwise skip.
			if (!currentAlerts.containsKey(alert.getType())) {
				AlertHistoryItem alertItem = new AlertHistoryItem(
						alert,
						snapshot.getMDSHostAddress(),
						snapshot.getMDSName());
				currentAlerts.put(alert.getType(), alertItem);
			}
		}

		// Run through the current map. Each entry in the current map that is
		// not in the new alerts list should be removed and added to the history.
		Iterator alertIterator = currentAlerts.keySet().iterator();
		AlertHistoryItem alertItem;
		// Removing through the iterator avoids ConcurrentModificationException. These maps are
		// touched only inside synchronized methods of this class, so this object's lock guards
		// them.
		while (alertIterator.hasNext()) {
			alertItem = (AlertHistoryItem) currentAlerts.get((String) alertIterator.next());
			// An item ends when its alert is no longer reported, by Alert equality. A snapshot
			// with no alerts ends every current item for that host.
			if (!newAlerts.contains(alertItem.getAlert())) {
				alertItem.setEndTime(System.currentTimeMillis());
				alertIterator.remove();
				history.add(alertItem);
			}
		}

		// Ended items are appended, then the whole history is re-sorted newest start first, which
		// getHistory's pruning from the tail relies on.
		Collections.sort(history);
	}

	/**
	 * Resets the history.
	 */
	public synchronized void clearHistory() {
		history.clear();
	}

	/**
	 * Returns the current alerts.
	 * 
	 * @return the <code>List</code> of current alerts.
	 */
	public synchronized List getCurrent() {
		// Every call returns a new list of the live item objects, sorted newest start first.
		Iterator instances = current.values().iterator();
		List currentList = Collections.synchronizedList(new ArrayList());
		while (instances.hasNext()) {
			currentList.addAll(((Map) instances.next()).values());
		}

		Collections.sort(currentList);
		return currentList;
	}

	/**
	 * Returns the history.
	 * 
	 * @return the history
	 */
	public synchronized List getHistory() {

		// Enforce the history length.
		int historyLength = AlertConfiguration.getInstance().getAlertHistoryLength();
		// Minutes are converted to milliseconds; the default 360 gives 21,600,000 ms, six hours.
		long minTime = System.currentTimeMillis() - (historyLength * 60L * 1000L);
		ListIterator iterator = history.listIterator(history.size());
		// Pruning starts at the oldest start time and stops at the first item that ended inside
		// the window. Items with newer start times are not examined.
		while (iterator.hasPrevious()
				&& ((AlertHistoryItem) iterator.previous()).getEndTime() < minTime) {
			iterator.remove();
		}

		// The live synchronized list is returned, not a copy, so callers iterating it must
		// synchronize on it.
		return history;
	}

}
