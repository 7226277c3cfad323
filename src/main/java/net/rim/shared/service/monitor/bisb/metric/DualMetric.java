package net.rim.shared.service.monitor.bisb.metric;

/**
 * Implements a metric with a number of operations and a total value.
 * 
  */
public class DualMetric implements MetricEmitter {

	/** The code to report a value against */
	private final byte valueCode;
	/** The code to report a count against */
	private final byte countCode;

	/**
	 * Constructs a metric to report against the specified codes.
	 * 
	 * @param valueCode The code to report a value against
	 * @param countCode The code to report a count against
	 */
	public DualMetric(byte valueCode, byte countCode) {
		// Codes must be non-negative, so only 0..127 of the byte range is accepted. SingleMetric
		// does no such check.
		if ((valueCode < 0) || (countCode < 0)) {
			throw new IllegalArgumentException();
		}
		this.valueCode = valueCode;
		this.countCode = countCode;
	}

	/* (non-Javadoc)
	 * @see net.rim.shared.service.monitor.bisb.metric.MetricEmitter#emit(double, net.rim.shared.service.monitor.bisb.metric.StatsSink)
	 */
	@Override
	public void emit(double value, StatsSink sink) {
		// Every emit reports the value and also a count of 1 against countCode, whatever the value
		// is.
		sink.report(valueCode, value);
		sink.report(countCode, 1);
	}

}
