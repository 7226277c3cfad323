/*
 * Content interface for "ccq-message": request id and subject strings plus a nested Address
 * object.
 */
package net.rim.protocol.pap.pap20;

public interface CcqMessage {

	public String getRequestId();

	public void setRequestId( String value );

	public Address getAddress();

	public void setAddress( Address value );

	public String getSubject();

	public void setSubject( String value );

}
