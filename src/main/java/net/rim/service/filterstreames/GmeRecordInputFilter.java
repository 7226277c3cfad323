/*
 * Returns the next object from the pipe unchanged, cast to GmeMessage, so any other type raises
 * ClassCastException.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.gme.GmeMessage;
import net.rim.service.ServiceToServiceFilterInputStream;

public class GmeRecordInputFilter extends ServiceToServiceFilterInputStream {

	@Override
	public Object readPacket(){
		GmeMessage aPacket = (GmeMessage)getServiceToServicePipedInputStream().readObject();
		return aPacket;
	} 

}
