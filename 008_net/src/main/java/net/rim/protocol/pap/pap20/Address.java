/*
 * Content interface for the "address" element: a single string value property.
 */
package net.rim.protocol.pap.pap20;

public interface Address {

	public String getValue();

	public void setValue( String value );

}
