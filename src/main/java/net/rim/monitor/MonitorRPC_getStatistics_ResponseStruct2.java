/*
 * Holds one StatisticsSnapshot array, set by the constructor or setResult and read back by
 * getResult.
 */
package net.rim.monitor;

public class MonitorRPC_getStatistics_ResponseStruct2 {
	protected StatisticsSnapshot[] result;

	/**
	 * Leaves result null until it is set.
	 */
	public MonitorRPC_getStatistics_ResponseStruct2() {
	}

	public MonitorRPC_getStatistics_ResponseStruct2(
		StatisticsSnapshot[] result) {
		// Keeps the caller's array reference itself, so changes to its elements show through
		// getResult.
		this.result = result;
	}

	public StatisticsSnapshot[] getResult() {
		return result;
	}

	public void setResult(StatisticsSnapshot[] result) {
		this.result = result;
	}
}
