/*
 * A plain bean holding a two-dimensional array of StatisticsSnapshot values, set through either
 * constructor or the setter and read back by getResult.
 */
package net.rim.monitor;

public class MonitorRPC_getStatisticsHistory_ResponseStruct2 {
    /**
     * Stored and returned as given, with no copy, so callers share the array.
     */
    protected StatisticsSnapshot[][] result;

    public MonitorRPC_getStatisticsHistory_ResponseStruct2() {
    }

    public MonitorRPC_getStatisticsHistory_ResponseStruct2(StatisticsSnapshot[][] result) {
        this.result = result;
    }

    public StatisticsSnapshot[][] getResult() {
        return result;
    }

    public void setResult(StatisticsSnapshot[][] result) {
        this.result = result;
    }
}
