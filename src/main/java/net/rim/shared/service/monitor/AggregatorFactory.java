/*
 * Maps integer statistic type codes to display names and to Aggregator instances, and maps a name
 * back to an aggregator. Codes 0, 1, 2, 3, 6 and 9 each have their own name and aggregator class.
 * Codes 4, 5, 7, 8 and any other code map to "NOOP" and to one shared aggregator. The names
 * typeName returns are the same strings createAggregatorByName accepts, so the two calls
 * round-trip to the same aggregator class.
 */
package net.rim.shared.service.monitor;

public class AggregatorFactory {

    private AggregatorFactory() {
    }

    /**
     * Unknown codes land on the default branch, so typeName(42) returns "NOOP"; StatisticsRegistry
     * uses these names in default values and mappings.
     */
    public static String typeName(int type) {
        switch (type) {
            case 2:
                return "TOTAL";

            case 0:
                return "MAX";

            case 1:
                return "MIN";

            case 3:
                return "COUNT";

            case 6:
                return "AVERAGE";

            case 7:
            case 8:
            case 4:
            case 5:
            default:
                return "NOOP";

            case 9:
                return "INSTANT";
        }
    }

    /**
     * The type code doubles as the field index the aggregator reads, so type 2 sums field 2 of
     * each record. Every call returns a new aggregator, except the no-op types, which share one
     * instance.
     */
    public static Aggregator createAggregator(int type) {
        switch (type) {
            case 2:
                return new TotalAggregator(type);

            case 0:
                return new MaxValueStatistic(type);

            case 1:
                return new MinAggregator(type);

            case 3:
                return new CountAggregator(type);

            case 6:
                return new AverageAggregator(type);

            case 9:
                return new LatestValueStatistic(type);

            case 4:
            case 5:
            case 7:
            case 8:
            default:
                return NOOP_AGGREGATOR;
        }
    }

    /**
     * Matching is case-sensitive; null or an unmatched name gives the shared no-op aggregator, and
     * field becomes the index the aggregator reads.
     */
    public static Aggregator createAggregatorByName(int field, String typeName) {
        if (typeName == null) {
            return NOOP_AGGREGATOR;
        }
        if (typeName.equals("TOTAL")) {
            return new TotalAggregator(field);
        }
        if (typeName.equals("MIN")) {
            return new MinAggregator(field);
        }
        if (typeName.equals("MAX")) {
            return new MaxValueStatistic(field);
        }
        if (typeName.equals("COUNT")) {
            return new CountAggregator(field);
        }
        if (typeName.equals("AVERAGE")) {
            return new AverageAggregator(field);
        }
        if (typeName.equals("INSTANT")) {
            return new LatestValueStatistic(field);
        } else {
            return NOOP_AGGREGATOR;
        }
    }

    public static final String TYPE_TOTAL = "TOTAL";
    public static final String TYPE_INSTANT = "INSTANT";
    public static final String TYPE_MIN = "MIN";
    public static final String TYPE_MAX = "MAX";
    public static final String TYPE_COUNT = "COUNT";
    public static final String TYPE_AVERAGE = "AVERAGE";
    public static final String TYPE_NOOP = "NOOP";
    /**
     * One instance shared by every no-op result instead of one per request.
     */
    private static final Aggregator NOOP_AGGREGATOR = new ZeroValueStatistic();

}
