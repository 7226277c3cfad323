/*
 * Content interface for "response-result", the status and message pair nested in a PushResponse.
 */
package net.rim.protocol.pap.pap20;

public interface ResponseResult {

	public String getStatus();

	public void setStatus( String value );

	public String getMessage();

	public void setMessage( String value );

}
