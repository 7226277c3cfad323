package net.rim.shared.service.monitor.bisb.metric;

/**
 * Interface for objects that emit metrics.
 * 
 */
public interface MetricEmitter {

	/**
	 * Sends the appropriate value(s) to the stats sink.
	 * 
	 * @param value Value to emit
	 * @param sink Consumer of the values emitted
	 */
	void emit(double value, StatsSink sink);

}
