/*
 * Content interface for "cancel-message": a request id plus an items list that has no setter.
 */
package net.rim.protocol.pap.pap20;

import java.util.List;

public interface CancelMessage {

	public String getRequestId();

	public void setRequestId( String value );

	public List getItems();

}
