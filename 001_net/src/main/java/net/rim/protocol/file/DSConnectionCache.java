package net.rim.protocol.file;

import java.security.Principal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;

import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.device.storage.DeviceStorageRecordExpiryTask;

/**
 * Provides a BB implementation for {@link DeviceStorageRecord} to store
 * {@link NetworkConnection} data.
 * 
 */
public class DSConnectionCache extends AbstractConnectionCache {

	/**
	 * {@link String} used with {@link DeviceStorageRecord} to identify the
	 * connection list stored in the record. All data stored in the same
	 * {@link DeviceStorage} is cached under this key.
	 */
	private static final String CONNECTION_LIST_KEY = new String("conn list");

	/**
	 * {@link DeviceStorageRecordExpiryTask} used to destroy all
	 * {@link NetworkConnection} objects in an expired record.
	 */
	private static final DeviceStorageRecordExpiryTask expiryTask = new DeviceStorageRecordExpiryTask() {

		// Runs when a record's expiry passes and destroys every connection in its list; the data
		// is assumed to be the LinkedList stored by putConnectionList().
		@Override
		public void run(String key, DeviceStorageRecord record) {
			LinkedList eList = (LinkedList) record.getData();
			for (Object o : eList) {
				NetworkConnection e = (NetworkConnection) o;
				e.destroy();
			}
		}

	};

	/**
	 * Milliseconds added to the current time when a new record is created.
	 */
	private long connExpiry;

	/**
	 * 
	 * Initializes a Device Storage connection cache with the given maximum items per principal and
	 * the connection expiry period.
	 * 
	 * @param maxConnectionsPerPrincipal - Maximum connections to store per {@link Principal}.
	 * @param cacheExpiryInMillis
	 *            - Connection cache expiry in milliseconds.
	 */
	public DSConnectionCache(final int maxConnectionsPerPrincipal, final long cacheExpiryInMillis) {
		// Initialize underlying class for max number of connections
		// per Principal.
		super(maxConnectionsPerPrincipal);

		this.connExpiry = cacheExpiryInMillis;
	}

	@SuppressWarnings("unchecked")
	protected Collection removeAllConnectionsLists() {
		Collection<LinkedList> allElements = new HashSet<LinkedList>();
		// Each storage's record is removed, so after this call no storage holds a connection list.
		for (Object d : DeviceStorage.getStorages().values()) {
			DeviceStorage dstore = (DeviceStorage) d;

			DeviceStorageRecord dSRecord = dstore.remove(CONNECTION_LIST_KEY);
			if (dSRecord != null) {
				LinkedList lstNetConns = (LinkedList) dSRecord.getData();
				allElements.add(lstNetConns);
			}
		}
		return allElements;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected LinkedList removeConnectionList(Principal principal) {
		LinkedList connections = null;
		// The principal's name selects the device storage; one list per storage lives under
		// CONNECTION_LIST_KEY.
		DeviceStorage dStore = DeviceStorage.getDeviceStorageFor(extractDevicePin(principal));
		// remove rather than get, so the list leaves storage and the caller must put back whatever
		// it keeps.
		DeviceStorageRecord dSRecord = dStore.remove(CONNECTION_LIST_KEY);

		if (dSRecord != null) {
			connections = (LinkedList) dSRecord.getData();
		}
		return connections;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void putConnectionList(Principal principal, LinkedList connections) {
		DeviceStorage dStore = DeviceStorage.getDeviceStorageFor(extractDevicePin(principal));
		// If a record exists, the new connections go in front of its list and the record keeps its
		// original expiry. Only a new record gets a fresh expiry.
		DeviceStorageRecord dSRecord = dStore.remove(CONNECTION_LIST_KEY);

		if (dSRecord == null) {
			// Create single record to hold all the components.
			dSRecord = new DeviceStorageRecord(createConnectionExpiry(), CONNECTION_LIST_KEY, connections, expiryTask);
		} else {
			LinkedList existing = ((LinkedList) dSRecord.getData());
			existing.addAll(0, connections);
		}
		dStore.add(dSRecord);
	}

	private Date createConnectionExpiry() {
		// With connExpiry 300000, the record expires five minutes after it is created.
		Date expiryDate = new Date(System.currentTimeMillis() + this.connExpiry);
		return expiryDate;
	}

	private String extractDevicePin(Principal p) {
		// The principal name is used as the device PIN that keys storage.
		return p.getName();
	}
}
