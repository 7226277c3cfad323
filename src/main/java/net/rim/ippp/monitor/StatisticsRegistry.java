/*
 * Keeps one process-wide registry of statistics and their aggregate slots. register stores a
 * string under the key made of the name plus the slot number, adds the slot to the name's slot
 * list and adds the name to the slot's name list. collect turns a name's slots into StatisticEntry
 * objects appended to a shared vector. For an unknown name, it registers the six default slots
 * first.
 */
package net.rim.ippp.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.rim.ippp.admin.BiMap;
import net.rim.ippp.util.IntObjectMap;
import net.rim.ippp.util.IntVector;

public class StatisticsRegistry {
	private static final StatisticsRegistry instance = new StatisticsRegistry();
	/**
	 * The order here fixes the order in which defaults are registered and listed: MAX, MIN, TOTAL,
	 * COUNT, AVERAGE, INSTANT.
	 */
	private static final IntVector slotTemplate = new IntVector(6);// this defines the default slots

	static {
		slotTemplate.add(StatisticRecord.SLOT_0);
		slotTemplate.add(StatisticRecord.SLOT_1);
		slotTemplate.add(StatisticRecord.SLOT_2);
		slotTemplate.add(StatisticRecord.SLOT_3);
		slotTemplate.add(StatisticRecord.SLOT_6);
		slotTemplate.add(StatisticRecord.SLOT_9);
	}

	private BiMap store = new BiMap();
	private Hashtable statsByName = new Hashtable();
	private IntObjectMap typeIndex = new IntObjectMap();
	private Vector entries = new Vector();
	private Map labels = new HashMap();

	private StatisticsRegistry() {}

	public static StatisticsRegistry getInstance() { return instance; }

	private void registerDefaults( String statName )
	{
		for ( int i = 0; i < slotTemplate.size(); i++) {
		    int slot = slotTemplate.get(i);
		    // For example, Latency with slot 6 stores, under key Latency6, the value Latency
		    // AVERAGE.
		    register( statName, slot, statName + " " + AggregateType.typeName(slot) );
		}
	}

	public void collect( String statName )
	{
		IntVector slots = (IntVector)statsByName.get( statName );

		if ( slots == null ) {
			this.registerDefaults( statName );
			slots = (IntVector)statsByName.get( statName );
		}

		if ( slots == null || slots.isEmpty() ) {
			return;
		}

		// Locked because register appends to this same list under this lock. Every call adds one
		// entry per stored slot, so repeated collects add repeated entries.
		synchronized ( slots ) {
			int size = slots.size();
			for ( int i = 0; i < size; i++ ) {
				int slot = slots.get(i);
				String key = statName + slot;
				if ( store.containsKey( key ) ) {
					String k = (String)store.get(key);
					StatisticEntry entry = new StatisticEntry( statName, slot, k );
					entries.addElement( entry );
				}
			}
		}
	}

	public void setLabel( String labelName, String labelValue )
	{
		labels.put( labelName, labelValue );
	}

	public void register(String statName, int slot, String key) {
		String slotKey = statName + slot;

		store.put(slotKey, key);

		if (statsByName.containsKey(statName)) {
			IntVector slots = (IntVector) statsByName.get(statName);
			synchronized (slots) {
				slots.add(slot);
			}
		}
		else {
			IntVector slots = new IntVector(4);
			slots.add(slot);
			statsByName.put(statName, slots);
		}

		// A slot may be present with a null list, which is replaced before the name is added.
		if (typeIndex.containsKey(slot)) {
			Vector statVector = (Vector) typeIndex.get(slot);
			if (statVector == null) {
				statVector = new Vector();
			}
			statVector.addElement(statName);
			typeIndex.put(slot, statVector);
		}
		else {
			Vector statVector = new Vector();
			statVector.addElement(statName);
			typeIndex.put(slot, statVector);
		}

		// put the label in the hashmap
		if (slot == StatisticRecord.SLOT_9) {
            labels.put(statName + slot, key);
        }
	}

	public String getStoredValueByType(String statName, int slot) {
		// Builds the same key as register; for example, Latency and 9 give Latency9.
		String slotKey = new Integer(slot).toString();
		return (String) store.get(statName + slotKey);
	}

	public String getStoredValue(String name) { return (String)store.get(name); }

	public Vector getNamesByType( int type ) { return (Vector)typeIndex.get(type); }

	public Vector getChangedEntries() { return entries; }

	public List getAllStatistics() {
		List statList = new ArrayList();

		// Iterates a copy of the name set, so registrations made meanwhile do not affect the loop.
		// Each row is the name, the type name and the stored string.
		Iterator iter = new ArrayList(statsByName.keySet()).iterator();

		while (iter.hasNext()) {
			String nameKey = (String) iter.next();
			int[] slots = getSlotValues(nameKey);
			for (int i = 0; i < slots.length; i++) {
				int slot = slots[i];
				String slotName = AggregateType.typeName(slot);
				String currentValue = getStoredValueByType(nameKey, slot);
				String[] line = {nameKey,slotName,currentValue};
				statList.add(line);
			}
		}
		return statList;
	}

	public String getLabel( String labelName ) { return (String)labels.get( labelName ); }

	public String getStoredString( String key ) { return (String)store.get( key ); }

	public int[] getSlotValues( String statName )
	{
		IntVector slots = (IntVector)statsByName.get( statName );
		int[] slotArray = null;
		if ( slots != null ) {
			// Copies the slots under the lock so the caller gets a snapshot; an unknown name gives
			// null.
			synchronized( slots ) { slotArray = slots.toArray(); }
			return slotArray;
		}
		else {
			return null;
		}
	}
}
