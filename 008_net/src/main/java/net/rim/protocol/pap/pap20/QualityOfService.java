/*
 * Content interface for "quality-of-service", which is nested in push messages, result
 * notifications and status-query results. All six of its properties, even delay, retry and
 * timeout, are strings rather than numbers.
 */
package net.rim.protocol.pap.pap20;

public interface QualityOfService {

	public String getLevel();

	public void setLevel( String value );

	public String getPriority();

	public void setPriority( String value );

	public String getDelay();

	public void setDelay( String value );

	public String getRetry();

	public void setRetry( String value );

	public String getTimeout();

	public void setTimeout( String value );

	public String getMode();

	public void setMode( String value );

}
