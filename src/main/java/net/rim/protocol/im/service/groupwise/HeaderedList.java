/*
 * Pairs a header string with a Vector of items; the Vector is stored and returned as given, not
 * copied.
 */
package net.rim.protocol.im.service.groupwise;

import java.util.Vector;

public class HeaderedList {
	String header;
	Vector items = null;

	public HeaderedList(String header, Vector items) {
		this.header = header;
		this.items = items;
	}

	public Vector getItems() {
		return items;
	}

	public String getHeader() {
		return header;
	}
}
