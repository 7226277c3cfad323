/*
 * Merges per-certificate statuses reported by several providers. Each applyProviderStatus call
 * compares a provider's status for every certificate with the one kept so far and keeps the
 * preferred one. It also records the provider's data table the first time that provider wins.
 * groupByProvider then regroups the kept entries into one ProviderRequest per provider, all
 * sharing one ByteArrayPool, for getProviderStatuses and getResults to expose.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.ocsp.CertStatusPolicy;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.certstatus.CertStatusLogger;

/**
 * StatusCollector is responsible to merge statuses obtained from different
 * OCSP responders into a single message
 */
class StatusCollector {

	// mapping from int to latest statuses obtained from various providers
	private Hashtable pendingEntries = new Hashtable();

	// mapping from providers to corresponding data records
	// providers are represented by their id as Long
	private Hashtable recordsById = new Hashtable();

	/**
	 * Stays null until groupByProvider creates the pool that all of its ProviderRequests share.
	 */
	private ByteArrayPool results;

	/**
	 * Hash Table of ProviderRequest objects
	 */
	private Hashtable providerStatuses = null;

	/**
	 * Constructor
	 */
	public StatusCollector() {
		results = null;
	}

	/**
	 * Rebuilds the grouping from scratch on each call. Each slot's provider id, held in cacheTime,
	 * selects or creates that provider's request, which is seeded once with the provider's
	 * recorded data table; then the slot's response is added. Returns the provider count, e.g.
	 * three certificates won by two providers give 2.
	 */
	public int groupByProvider() {

		results = new ByteArrayPool();
		providerStatuses = new Hashtable(recordsById.size());

		for (Enumeration e = pendingEntries.elements(); e.hasMoreElements();) {
			ResponseSlot entry = (ResponseSlot) e.nextElement();

			ProviderRequest req = (ProviderRequest) providerStatuses
					.get(entry.cacheTime);

			if (req == null) {
				req = new ProviderRequest(entry.cacheTime.longValue(), results);

				req.mergeData((ValueTable) recordsById.get(entry.cacheTime));

				providerStatuses.put(entry.cacheTime, req);
			}

			req.addResponse(entry.response);
		}

		CertStatusLogger.log(LogHelper.getResource("EV_PRODUCED") + " "
				+ providerStatuses.size() + " "
				+ LogHelper.getResource("EV_RESPONSE_AFTER_RANKING"));

		return providerStatuses.size();
	}

	/**
	 * Getter for providerStatuses
	 * 
	 * @return Enumeration of ProviderRequest, or null before grouping
	 */
	public Enumeration getProviderStatuses() {
		if (providerStatuses != null) {
			return providerStatuses.elements();
		}
		return null;
	}

	/**
	 * Getter for results
	 * 
	 * @return ByteArrayPool
	 */
	public ByteArrayPool getResults() {
		return results;
	}

	/**
	 * Synchronized so that concurrent provider results change pendingEntries and recordsById one
	 * at a time through addEntry.
	 */
	public synchronized void applyProviderStatus(
			ProviderRequest providerRequest) {

		int[] certIds = providerRequest.getStatusKeys();
		for (int i = 0; i < certIds.length; i++) {

			// determine status of this cert from entry
			int status = providerRequest.getItemStatus(certIds[i]);
			// The provider's priority is passed as the ranking to CertStatusPolicy and stored with
			// a kept entry for later comparisons.
			int ranking = providerRequest.getPriority();
			String statusKey;
			switch (status) {
			case 0:
				statusKey = "EV_CERTSTATUS_GOOD";
				break;
			case 1:
				statusKey = "EV_CERTSTATUS_REVOKED";
				break;
			default:
				statusKey = "EV_CERTSTATUS_UNKNOWN";
			}

			Object[] args = new Object[] {
					Long.toString(providerRequest.getProviderId()),
					Integer.toString(certIds[i]),
					LogHelper.getResource(statusKey) };
			String msg = MessageFormat.format(LogHelper
					.getResource("EV_CERTSTATUS_PROVIDER_RESULT"),
					args);
			CertStatusLogger.log(msg);

			// Slots are looked up by certificate id, while addEntry stores them under the entry's
			// rank, so the two must agree for a later status to be compared with this one.
			ResponseSlot currentEntry = (ResponseSlot) pendingEntries
					.get(new Integer(certIds[i]));

			if (currentEntry != null) {
				// both entries exist, check if new one is better
				if (CertStatusPolicy.isPreferred(status, currentEntry.response.getStatus(),
						ranking, currentEntry.attempts)) {

					// new entry is better
					Object[] args2 = new Object[] {
							Integer.toString(certIds[i]),
							Long.toString(providerRequest.getProviderId()) };
					msg = MessageFormat
							.format(
									LogHelper
											.getResource("EV_CERTSTATUS_USING_STATUS"),
									args2);
					CertStatusLogger.log(msg);

					addEntry(providerRequest.getProviderId(), providerRequest
							.getResponse(certIds[i]), providerRequest
							.getDataTable(), providerRequest.getPriority());

				} else {
					// current entry is better
					Object[] args2 = new Object[] {
							Integer.toString(certIds[i]),
							Long.toString(providerRequest.getProviderId()) };
					msg = MessageFormat
							.format(
									LogHelper
											.getResource("EV_CERTSTATUS_NOT_USING_STATUS"),
									args2);
					CertStatusLogger.log(msg);
				}
			} else {
				// only one entry exists, so it's the best so far
				Object[] args2 = new Object[] {
						Integer.toString(certIds[i]),
						Long.toString(providerRequest.getProviderId()) };
				msg = MessageFormat.format(LogHelper
						.getResource("EV_CERTSTATUS_USING_STATUS"),
						args2);
				CertStatusLogger.log(msg);

				addEntry(providerRequest.getProviderId(), providerRequest
						.getResponse(certIds[i]), providerRequest
						.getDataTable(), providerRequest.getPriority());
			}
		}
	}

	/**
	 * Keeps only the first data table seen for a provider id, and the new slot replaces any
	 * earlier slot under the same key.
	 */
	private void addEntry(long cacheTime, StatusEntry entry, ValueTable data,
			int ranking) {

		Long key = new Long(cacheTime);
		if (!recordsById.containsKey(key)) {
			recordsById.put(key, data);
		}

		ResponseSlot responseSlot = new ResponseSlot(this);
		responseSlot.cacheTime = key;
		responseSlot.response = entry;
		responseSlot.attempts = ranking;

		pendingEntries.put(new Integer(entry.getRank()), responseSlot);
	}

}
