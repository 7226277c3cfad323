/*
 * Turns a slot number or a type name into a StatisticAccumulator that folds StatisticRecord values
 * into one Number. It also maps slot numbers to the type names used as labels. Each accumulator
 * keeps its running state in its own fields, so every aggregation needs a fresh one; the exception
 * is the shared no-op instance, which holds no state. None of them ever reports isComplete as
 * true, so callers decide when to stop feeding records.
 */
package net.rim.ippp.monitor;

public class AggregateType {
	public static final String TYPE_TOTAL = "TOTAL";
	public static final String TYPE_INSTANT = "INSTANT";
	public static final String TYPE_MIN = "MIN";
	public static final String TYPE_MAX = "MAX";
	public static final String TYPE_COUNT = "COUNT";
	public static final String TYPE_AVERAGE = "AVERAGE";
	public static final String TYPE_NOOP = "NOOP";

	private AggregateType() {}

	/**
	 * Returned for unknown slots, unknown names and a null name. It ignores every record and
	 * always answers the same zero Long, so one instance can be shared.
	 */
	private static final StatisticAccumulator NO_OP_ACCUMULATOR = new StatisticAccumulator() {
		private final Long zero = new Long(0);
		public boolean isComplete() { return false; }
		public void update(StatisticRecord record) {}

		public Number getResult() { return zero; }
	};

	/**
	 * Only the six slots 0, 1, 2, 3, 6 and 9 have names; any other number, such as SLOT_4, becomes
	 * NOOP.
	 */
	public static String typeName(int aggregateType) {
		switch (aggregateType) {
			case StatisticRecord.SLOT_0: return TYPE_MAX;
			case StatisticRecord.SLOT_1: return TYPE_MIN;
			case StatisticRecord.SLOT_2: return TYPE_TOTAL;
			case StatisticRecord.SLOT_3: return TYPE_COUNT;
			case StatisticRecord.SLOT_6: return TYPE_AVERAGE;
			case StatisticRecord.SLOT_9: return TYPE_INSTANT;
			default: return TYPE_NOOP;
		}
	}

	public static StatisticAccumulator createAccumulator(int aggregateType)
	{
		switch (aggregateType) {
			// With no records, or only negative values, the result stays 0; for example, 5, -2, 9
			// give 9.
			case StatisticRecord.SLOT_0: return new StatisticAccumulator() {
				private long max = 0L;              // init to zero not max value
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					long current = record.getValue(slot).longValue();
					max = (current > max) ? current : max;
				}
				public Number getResult() { return new Long(max); }
			};
			// The seen flag lets the first record set min even when it is above 0; for example, 7
			// then 4 gives 4. With no records the result is 0.
			case StatisticRecord.SLOT_1: return new StatisticAccumulator() {
				private long min = 0L;
				private boolean seen = false;
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					long current = record.getValue(slot).longValue();
					min = (!seen || current < min) ? current : min;
					seen = true;
				}

				public Number getResult() { return new Long(min); }
			};
			case StatisticRecord.SLOT_2: return new StatisticAccumulator() {
				private long sum = 0L;
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					sum += record.getValue(slot).longValue();
				}

				public Number getResult() { return new Long(sum); }
			};
			// Adds each record's count value rather than one per record, so records holding counts
			// 2 and 3 give 5.
			case StatisticRecord.SLOT_3: return new StatisticAccumulator() {
				private long count = 0L;
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					count += record.getValue(slot).longValue();
				}

				public Number getResult() { return new Long(count); }
			};
			// Here slot is always SLOT_6, so the first branch runs and pools totals from SLOT_2
			// with counts from SLOT_3. For example, (10, 2) and (20, 3) give 30 / 5 = 6.0, a
			// weighted average rather than an average of averages.
			case StatisticRecord.SLOT_6: return new StatisticAccumulator() {
				private long sum = 0L;
				private long count = 0L;
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					if (slot == StatisticRecord.SLOT_6) {
						sum += record.getValue(StatisticRecord.SLOT_2).longValue();
						count += record.getValue(StatisticRecord.SLOT_3).longValue();
					}
					else {
						sum += record.getValue(slot).longValue();
						++count;
					}
				}

				public Number getResult() {
					// A zero count, as after no records, yields 0.0 instead of dividing by zero.
					if (count != 0) {
						return new Double((double) sum / count);
					} else {
						return new Double(0);
					}
				}
			};
			// Keeps the value from the record with the latest SLOT_4 time. A time equal to or
			// before the stored one is ignored, so ties keep the first record. Since the stored
			// time starts at 0, a record with time 0 or less is never taken.
			case StatisticRecord.SLOT_9: return new StatisticAccumulator() {
				private long value = 0L;
				private long timestamp = 0L;
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					long time = record.getValue(StatisticRecord.SLOT_4).longValue();
					if (time > timestamp) {
						this.value = record.getValue(slot).longValue();
						this.timestamp = time;
					}
				}
				public Number getResult() { return new Long(this.value); }
			};
			default: return NO_OP_ACCUMULATOR;
		}
	}

	/**
	 * The match on the name is exact and case sensitive. Unlike createAccumulator, the slot read
	 * is the given aggregateType, not one fixed by the type.
	 */
	public static StatisticAccumulator createAccumulatorByName(int aggregateType, String type)
	{
		if (type == null) { return NO_OP_ACCUMULATOR; }

		if (type.equals(TYPE_TOTAL)) {
			return new StatisticAccumulator() {
				private long sum = 0L;
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					sum += record.getValue(slot).longValue();
				}

				public Number getResult() { return new Long(sum); }
			};
		}

		if (type.equals(TYPE_MIN)) {
			return new StatisticAccumulator() {
				private long min = 0L;
				private boolean seen = false;
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					long current = record.getValue(slot).longValue();
					min = (!seen || current < min) ? current : min;
					seen = true;
				}

				public Number getResult() { return new Long(min); }
			};
		}

		if (type.equals(TYPE_MAX)) {
			return new StatisticAccumulator() {
				private long max = 0L;              // init to zero not max value
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					long current = record.getValue(slot).longValue();
					max = (current > max) ? current : max;
				}

				public Number getResult() { return new Long(max); }
			};
		}

		if (type.equals(TYPE_COUNT)) {
			return new StatisticAccumulator() {
				private long count = 0L;
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					count += record.getValue(slot).longValue();
				}

				public Number getResult() { return new Long(count); }
			};
		}

		if (type.equals(TYPE_AVERAGE)) {
			return new StatisticAccumulator() {
				private long sum = 0L;
				private long count = 0L;
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				// Totals and counts are pooled only when the given slot is SLOT_6. For any other
				// slot each record adds its value and counts as one; for example, values 4 and 8
				// give 6.0.
				public void update(StatisticRecord record) {
					if (slot == StatisticRecord.SLOT_6) {
						sum += record.getValue(StatisticRecord.SLOT_2).longValue();
						count += record.getValue(StatisticRecord.SLOT_3).longValue();
					}
					else {
						sum += record.getValue(slot).longValue();
						++count;
					}
				}

				public Number getResult() {
					if (count != 0) {
						return new Double((double) sum / count);
					} else {
						return new Double(0);
					}
				}
			};
		}

		if (type.equals(TYPE_INSTANT)) {
			return new StatisticAccumulator() {
				private long value = 0L;
				private long timestamp = 0L;
				private int slot = aggregateType;

				public boolean isComplete() { return false; }

				public void update(StatisticRecord record) {
					long time = record.getValue(StatisticRecord.SLOT_4).longValue();
					if (time > timestamp) {
						this.value = record.getValue(slot).longValue();
						this.timestamp = time;
					}
				}
				public Number getResult() { return new Long(this.value); }
			};
		}

		// Any other name, including TYPE_NOOP itself, falls through to the shared no-op
		// accumulator.
		return NO_OP_ACCUMULATOR;
	}
}
