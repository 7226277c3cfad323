package net.rim.shared.service.monitor.bisb.metric;

/**
 * Implements a single metric.
 * 
 */
public class SingleMetric implements MetricEmitter {

	/** The code to report the values against */
	private final byte code;

	/**
	 * Constructs a metric to report against the specified code.
	 * 
	 * @param code The code to report a value against
	 */
	public SingleMetric(byte code) {
		// No range check here, so a negative code reaches the sink unchanged.
		this.code = code;
	}

	/* (non-Javadoc)
	 * @see net.rim.shared.service.monitor.bisb.metric.MetricEmitter#emit(double, net.rim.shared.service.monitor.bisb.metric.StatsSink)
	 */
	@Override
	public void emit(double value, StatsSink sink) {
		// Exactly one report per emit, with no count, unlike DualMetric.
		sink.report(code, value);
	}

}
