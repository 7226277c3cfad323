package net.rim.ippp.monitor;

/**
 * This interface is an abstraction that describes the client side component
 * of a connection to the monitor.
 */
public interface MonitorClient  {

	/**
	 * Implementations are created reflectively by MonitorClientLoader, which needs a public
	 * no-argument constructor.
	 */
	void logStatisticValue( String statName, double value );

	void addStatisticVariable( String statName );

	void logEvent( String event, String[] data );

	void postStatus( String status, String value );

	void start();

	void stop();

	boolean isRunning();

	void setRunning( boolean b );
}
