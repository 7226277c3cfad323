/*
 * Passes each object from the piped input stream through unchanged, with no conversion or type
 * check.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GmeToSrphFilterInputStream
 */

public class  GmeToSrphFilterInputStream extends ServiceToServiceFilterInputStream {	
	
	
	public GmeToSrphFilterInputStream(){
		
	}

	public Object readPacket() throws IOException {
		return getServiceToServicePipedInputStream().readObject();	
	}
}
