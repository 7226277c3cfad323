/*
 * Content interface for "cancel-result": string status and message, plus an items list with no
 * setter.
 */
package net.rim.protocol.pap.pap20;

import java.util.List;

public interface CancelResult {

	public List getItems();

	public String getStatus();

	public void setStatus( String value );

	public String getMessage();

	public void setMessage( String value );

}
