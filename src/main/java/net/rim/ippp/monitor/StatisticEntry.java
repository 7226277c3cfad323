/*
 * Pairs one statistic name with an aggregate slot number and a resource key, plus a display name
 * looked up from that key. When the lookup gives null, the display name falls back to the key
 * itself. Equality and ordering use only name and type: entries sort by name, then by ascending
 * type.
 */
package net.rim.ippp.monitor;

import net.rim.shared.SharedLogger;

public class StatisticEntry implements Comparable{

	private String name;
	private int type;
	private String localizedName;
	private String key;

	public StatisticEntry(){}

	public StatisticEntry(String name, int type, String key)
	{
		this.name = name;
		this.type = type;
		this.key = key;
		this.localizedName = SharedLogger.getResource(key);
		if (this.localizedName == null)
		{
			this.localizedName = key;
		}
	}

	public String getLocalizedName() { return localizedName; }

	public int getType() { return type; }

	public String getName() { return name; }

	public String getKey() { return key; }

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (other instanceof StatisticEntry) {
			StatisticEntry se = (StatisticEntry) other;
			return ((name != null) ? name.equals(se.name) : (se.name == null)) &&
					type == se.type;
		} else {
			return false;
		}
	}

	public int compareEntries(StatisticEntry other) {
		// order by name, then by type
		int result = (name != null) ? name.compareTo(other.name) : 0;

		if (result == 0 ) {
		    result = type - other.type;
		}

		return result;
	}

	/**
	 * Any argument that is not a StatisticEntry throws ClassCastException.
	 */
	public int compareTo(Object other) {
		StatisticEntry otherStatisticEntry = (StatisticEntry)other;
		return compareEntries(otherStatisticEntry);
	}
}
