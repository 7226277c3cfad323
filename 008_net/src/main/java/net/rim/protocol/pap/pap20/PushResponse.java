/*
 * Content interface for "push-response": request id, status, message and detail as strings, a
 * nested ResponseResult, and an items list that has no setter.
 */
package net.rim.protocol.pap.pap20;

import java.util.List;

public interface PushResponse {

	public String getRequestId();

	public void setRequestId( String value );

	public List getItems();

	public ResponseResult getResponseResult();

	public void setResponseResult( ResponseResult value );

	public String getStatus();

	public void setStatus( String value );

	public String getMessage();

	public void setMessage( String value );

	public String getDetail();

	public void setDetail( String value );

}
