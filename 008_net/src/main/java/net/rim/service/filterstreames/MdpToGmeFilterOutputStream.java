/*
 * Turns each MDP datagram into a GmeLowerLayerPacket and writes it to the piped output stream. The
 * payload is copied as is, and the first four bytes of the source address are read as a big-endian
 * int. That int is written as text: decimal when it lies inside a fixed range, hexadecimal
 * otherwise.
 */
package net.rim.service.filterstreames;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.gme.GmeLowerLayerPacket;
import net.rim.protocol.mdplayer.packet.MdpLayerDatagram;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * MdpToGmeFilterOutputStream
 */

public class  MdpToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream {
	
	/**
	 * Private Data
	 */	
	
	private GmeLowerLayerPacket GmePacket;
	
	public MdpToGmeFilterOutputStream()throws Throwable{

	}
	
	public void writePacket(Object object) throws IOException {

		GmePacket = new GmeLowerLayerPacket();
		
		MdpLayerDatagram mdpLayerDatagram = (MdpLayerDatagram)object;
	             
		byte[] data = mdpLayerDatagram.getPayLoad();			   	
		this.GmePacket.set_data(data);	
		
		String identity;	
		byte[] addrToByte = mdpLayerDatagram.getSourceAddress();	        	 
	    // DataInputStream.readInt reads big-endian and throws EOFException if the address holds
	    // fewer than four bytes. Any bytes after the fourth are ignored.
	    DataInputStream is = new DataInputStream(new ByteArrayInputStream(addrToByte));
	    int sourceInt = is.readInt();	    
	    // Example: 2000000 lies in the range and becomes "2000000". 255 lies below it and becomes
	    // "ff". A negative int such as -1 gives its two's-complement hex, "ffffffff".
	    if( sourceInt >= 100000 && sourceInt <= 16777216)
	    	identity = String.valueOf(sourceInt);
	    else
	    {
	    	identity = Integer.toHexString(sourceInt);
	    }
	    	
	    // The identity contains only decimal digits or lowercase hex letters, so the default
	    // charset yields one byte per character.
	    this.GmePacket.set_source(identity.getBytes( ));		    
		getServiceToServicePipedOutputStream().writeObject(GmePacket);

		GmePacket = null;
	}

}
