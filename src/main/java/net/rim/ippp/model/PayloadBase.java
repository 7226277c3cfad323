/*
 * Empty base type with only a no-argument constructor, extended by BinaryPayload and TextPayload.
 */
package net.rim.ippp.model;

public class PayloadBase {
		
	public PayloadBase() {
		
	}
	
}
