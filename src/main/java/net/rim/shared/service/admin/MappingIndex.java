package net.rim.shared.service.admin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton holding an id-to-names table and a reverse address-to-ids index. The read/write lock
 * lets lookups run together while replacing or rebuilding the index runs alone.
 */
public class MappingIndex {
	private static final MappingIndex INSTANCE = new MappingIndex();

	private Map idToNames; // id to list of names
	private Map nameToIds; // reverse index: address to list of ids
	private final ReentrantReadWriteLock rwLock =
	 new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();


	private MappingIndex() {
		this.nameToIds = new HashMap();
	}


	public static MappingIndex getInstance() {
		return INSTANCE;
	}


	/**
	 * Replace the internal id-to-names mapping
	 * @param idToNames a map of id to list of names
	 */
	public void setMappingTable(Map idToNames) {
		writeLock.lock();
		try {
			// The caller's map is stored by reference, so later changes by the caller show through
			// in lookups.
			this.idToNames = idToNames;
		}
		finally {
			writeLock.unlock();
		}
	}


	/**
	 * Rebuild the internal address-to-ids index
	 * @param pinToManyAddresses a map of id to list of addresses
	 */
	public void rebuildIndex(Map pinToManyAddresses) {
		writeLock.lock();
		try {
			// clear the map
			nameToIds.clear();
			// rebuild the map using the given lookup table
			Iterator iter = pinToManyAddresses.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Integer pin = (Integer) entry.getKey();

				List addresses = (List) entry.getValue();

				// compute the reverse mapping
				Iterator addressIter = addresses.iterator();
				while(addressIter.hasNext()) {
					String address = (String) addressIter.next();

					List pins = (List) nameToIds.get(address);
					if(pins == null) {
						pins = new ArrayList();
						nameToIds.put(address, pins);
					}
					// Duplicates are kept: ids 7 to [a, b], 9 to [a] and 7 to [a] again give a to
					// [7, 9, 7] and b to [7].
					pins.add(pin);
				}
			}
		}
		finally {
			writeLock.unlock();
		}
	}


	/**
	 * Look up the URLs of the names mapped to the ids of the given address.
	 * @param name the address; its first character is skipped
	 * @return a list of URLs
	 */
	public List findServiceUrls(String name) {
		List urls = new ArrayList();
		readLock.lock();
		try {
			// The first character is dropped before lookup, so "xabc" finds "abc"; an empty name
			// throws StringIndexOutOfBoundsException.
			List pins = (List) nameToIds.get(name.substring(1));
			if(pins != null) {
				DeviceMappings map = DeviceMappings.getInstance();
				Iterator iter = pins.iterator();
				while(iter.hasNext()) {
					Integer pin = (Integer) iter.next();
					List names = (List) idToNames.get(pin.intValue());
					if(names != null) {
						Iterator mserIter = names.iterator();
						while(mserIter.hasNext()) {
							String crName = (String) mserIter.next();
							// Names without a URL are skipped; the same URL reached through
							// several names is added once for each.
							String url = map.lookupPin(crName, false);
							if(url != null) {
								urls.add(url);
							}
						}
					}
				}
			}
		}
		finally {
			readLock.unlock();
		}
		return urls;
	}


	/**
	 * Look up the SRP ids of the names mapped to the ids of the given address.
	 * @param name the address; its first character is skipped
	 * @return a list of SRP ids without duplicates
	 */
	public List findSrpIds(String name) {
		List srpIds = new ArrayList();
		readLock.lock();
		try {
			List pins = (List) nameToIds.get(name.substring(1));
			if(pins != null) {
				DeviceMappings map = DeviceMappings.getInstance();
				MdsConnectionRegistry.getInstance();
				Iterator iter = pins.iterator();
				while(iter.hasNext()) {
					Integer pin = (Integer) iter.next();
					List names = (List) idToNames.get(pin.intValue());
					if(names != null) {
						Iterator mserIter = names.iterator();
						while(mserIter.hasNext()) {
							String crName = (String) mserIter.next();
							MappingRecord res =
							 map.getMappingRecord(crName, false);
							if(res != null) {
								String srpId = res.getSrpId();
								// Add the srp id only if not yet in the list
								if(!srpIds.contains(srpId)) {
									srpIds.add(srpId);
								}
							}
						}
					}
				}
			}
		}
		finally {
			readLock.unlock();
		}
		return srpIds;
	}

}
