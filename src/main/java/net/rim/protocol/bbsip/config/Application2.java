/*
 * Holds an application's name and an item list that getItems creates empty on first use, so it
 * does not return null.
 */
package net.rim.protocol.bbsip.config;

import java.util.ArrayList;
import java.util.List;

public class Application2 {

	protected List items;
	protected String name;

	public List getItems() {
		if (items == null)
			items = new ArrayList();
		return items;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
