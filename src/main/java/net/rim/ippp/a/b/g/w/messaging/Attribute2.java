/*
 * Read-only view of a named attribute with a value and codec settings.
 */
package net.rim.ippp.a.b.g.w.messaging;

import net.rim.ippp.a.b.t.aT.aU.aV.codec.Setting;

public interface Attribute2 {

	public String getName();

	public String getValue();
	
	public Setting[] getSettings();

}
