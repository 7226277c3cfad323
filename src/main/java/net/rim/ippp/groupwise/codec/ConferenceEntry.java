/*
 * Pairs an int id with a Vector of items, both public fields also readable through getters.
 */
package net.rim.ippp.groupwise.codec;

import java.util.Vector;

public class ConferenceEntry
{
	public int id;
	public Vector items;

	public ConferenceEntry(int id, Vector items) {
		super();
		this.id = id;
		this.items = items;
	}

	public int getId() {
		return id;
	}

	public Vector getItems() {
		return items;
	}

}
