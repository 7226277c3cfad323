/*
 * Wraps each written GmeHigherLayerPacket in a new GmeDataMessage and writes that message to the
 * piped output stream.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.gme.implementation.parsing.GmeDataMessage;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * GmeToSrphFilterOutputStream
 */

public class  GmeToSrphFilterOutputStream extends ServiceToServiceFilterOutputStream {	
	
	
	public GmeToSrphFilterOutputStream(){
		
	}

	public void writePacket(Object object) throws IOException {
		// Any other argument type throws ClassCastException here, and nothing is written.
		GmeHigherLayerPacket gmeHigherLayerPacket = (GmeHigherLayerPacket) object;
		getServiceToServicePipedOutputStream().writeObject(new GmeDataMessage(gmeHigherLayerPacket));
		
	}
}
