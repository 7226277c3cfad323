/*
 * Marker subclass of PayloadBase that adds no state or behaviour.
 */
package net.rim.ippp.model;

public class TextPayload extends PayloadBase {

	public TextPayload() {
		super();
	}

}
