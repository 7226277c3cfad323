/*
 * Content interface for "ccq-response": a nested Address plus message, reason and detail, each
 * held as a plain string.
 */
package net.rim.protocol.pap.pap20;

public interface CcqResponse {

	public Address getAddress();

	public void setAddress( Address value );

	public String getMessage();

	public void setMessage( String value );

	public String getReason();

	public void setReason( String value );

	public String getDetail();

	public void setDetail( String value );

}
