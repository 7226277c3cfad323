/*
 * Marker subclass of PayloadBase that adds no state or behaviour.
 */
package net.rim.ippp.model;

public class BinaryPayload extends PayloadBase {
	
	public BinaryPayload() {
		super();
	}
}
