/*
 * Content interface for "statusquery-result": request id, status, message and detail strings, a
 * nested QualityOfService, and an items list exposed without a setter.
 */
package net.rim.protocol.pap.pap20;

import java.util.List;

public interface StatusqueryResult {

	public String getRequestId();

	public void setRequestId( String value );

	public List getItems();

	public String getStatus();

	public void setStatus( String value );

	public String getMessage();

	public void setMessage( String value );

	public QualityOfService getQualityOfService();

	public void setQualityOfService( QualityOfService value );

	public String getDetail();

	public void setDetail( String value );

}
