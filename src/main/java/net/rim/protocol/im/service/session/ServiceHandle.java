/*
 * Declares what a service handle offers: its result item, its items, a code, and tests of whether
 * it can handle or matches an attribute.
 */
package net.rim.protocol.im.service.session;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.BaseItem;

public  interface ServiceHandle 
{
	

	BaseItem getResult();
	
	
	Iterable getItems();
	
	
	boolean canHandle(Attribute2 response);
	
	
	boolean matches(Attribute2 attribute);
	
	
	Integer getCode();
}
