/*
 * Content interface for "resultnotification-response": request id, status and message strings plus
 * a nested Address object.
 */
package net.rim.protocol.pap.pap20;

public interface ResultnotificationResponse {

	public String getRequestId();

	public void setRequestId( String value );

	public Address getAddress();

	public void setAddress( Address value );

	public String getStatus();

	public void setStatus( String value );

	public String getMessage();

	public void setMessage( String value );

}
