/*
 * Content interface for "pap": a string name and a payload typed only as Object.
 */
package net.rim.protocol.pap.pap20;

public interface Pap {

	public String getName();

	public void setName( String value );

	public Object getPayload();

	public void setPayload( Object value );

}
