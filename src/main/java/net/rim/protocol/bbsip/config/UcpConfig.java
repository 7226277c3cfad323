/*
 * Holds an item list that is created empty on the first getItems call.
 */
package net.rim.protocol.bbsip.config;

import java.util.ArrayList;
import java.util.List;

public class UcpConfig {

	protected List items;

	public List getItems() {
		if (items == null)
			items = new ArrayList();
		return items;
	}
}
