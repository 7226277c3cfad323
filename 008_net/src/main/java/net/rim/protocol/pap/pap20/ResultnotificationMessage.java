/*
 * Content interface for "resultnotification-message", with ten properties and no items list. Eight
 * of them are plain strings, with timestamp and priority among them stored unparsed. The other two
 * are a nested Address and a nested QualityOfService, the same QualityOfService type that push
 * messages carry.
 */
package net.rim.protocol.pap.pap20;

public interface ResultnotificationMessage {

	public String getRequestId();

	public void setRequestId( String value );

	public String getStatus();

	public void setStatus( String value );

	public String getReason();

	public void setReason( String value );

	public String getDetail();

	public void setDetail( String value );

	public String getSource();

	public void setSource( String value );

	public Address getAddress();

	public void setAddress( Address value );

	public String getTarget();

	public void setTarget( String value );

	public String getPriority();

	public void setPriority( String value );

	public QualityOfService getQualityOfService();

	public void setQualityOfService( QualityOfService value );

	public String getTimestamp();

	public void setTimestamp( String value );

}
