package net.rim.ippp.monitor.persistence;

/**
 * a generic exception to be thrown when there is a problem with persisting
 * statistics
 */
public class StatisticsException extends Exception {

	public StatisticsException(String s) {
		super(s);
	}
	/**
	 * Keeps e as the cause.
	 */
	public StatisticsException(String s, Exception e) {
		super(s,e);
	}
	/**
	 * Message comes from the cause.
	 */
	public StatisticsException(Exception e) {
		super(e);
	}

}
