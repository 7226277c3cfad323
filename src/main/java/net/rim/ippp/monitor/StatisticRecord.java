/*
 * Holds numeric values indexed by slot 0 to 9. AggregateType reads SLOT_4 as the record time, and
 * SLOT_2 and SLOT_3 as total and count for averages.
 */
package net.rim.ippp.monitor;

public interface StatisticRecord extends Cloneable {
	public static final int SLOT_0 = 0;
	public static final int SLOT_1 = 1;
	public static final int SLOT_2 = 2;
	public static final int SLOT_3 = 3;
	public static final int SLOT_4 = 4;
	public static final int SLOT_5 = 5;
	public static final int SLOT_6 = 6;
	public static final int SLOT_7 = 7;
	public static final int SLOT_8 = 8;
	public static final int SLOT_9 = 9;


	Number getValue(int aggregateType);

	void setValue(int aggregateType, Number value);

	void add(StatisticRecord statisticRecord);

	void merge(StatisticRecord statisticRecord);

	void addValue(Number value);

}
