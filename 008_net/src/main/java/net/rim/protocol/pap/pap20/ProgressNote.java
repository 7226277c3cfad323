/*
 * Content interface for "progress-note": request id, status and message, each exposed as a plain
 * string.
 */
package net.rim.protocol.pap.pap20;

public interface ProgressNote {

	public String getRequestId();

	public void setRequestId( String value );

	public String getStatus();

	public void setStatus( String value );

	public String getMessage();

	public void setMessage( String value );

}
