package net.rim.ippp.monitor;

/**
 * Call update() once per record, then getResult(). Shown implementations never report completion.
 */
public interface StatisticAccumulator {
	// tells us if we are finished accumulating
	boolean isComplete();

	// updates our state with the next value in this record
    void update(StatisticRecord statisticRecord);

	// returns our computed final result
    Number getResult();
}
