package net.rim.shared.service.monitor.bisb.metric;

/**
 * Interface for recording statistics.
 * 
 */
public interface StatsSink {

	/**
	 * Reports a value against a variable.
	 * 
	 * @param variable Code for the variable
	 * @param value Value to report
	 */
	void report(byte variable, double value);
	
}
