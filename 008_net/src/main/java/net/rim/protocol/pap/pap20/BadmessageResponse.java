/*
 * Content interface for the "badmessage-response" element: request id, reason and detail, each
 * held as a plain string.
 */
package net.rim.protocol.pap.pap20;

public interface BadmessageResponse {

	public String getRequestId();

	public void setRequestId( String value );

	public String getReason();

	public void setReason( String value );

	public String getDetail();

	public void setDetail( String value );

}
