/*
 * Turns each MpakHigherLayerPacket read from the piped stream into an MpakLayerDataPacket, using
 * the payload to create it. The source is a fixed address built from 123456, and the destination
 * is bytes 1 to 3 of the higher packet's destination. The packet time is the current time in whole
 * minutes minus a fixed offset.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mpaklayer.MpakHigherLayerPacket;
import net.rim.protocol.mpaklayer.packet.MpakLayerDataPacket;
import net.rim.protocol.mpaklayer.packet.element.address.MpakLayerAddress;
import net.rim.protocol.mpaklayer.packet.element.time.MpakLayerTime;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * MdpToMpakFilterInputStream
 */

public class  MdpToMpakFilterInputStream extends ServiceToServiceFilterInputStream {

	/**
	 * Private Data
	 */	
	
	private MpakHigherLayerPacket mpakHigherLayerPacket;

	/**
	 * MdpToMpakFilterInputStream constructor
	 */
	public MdpToMpakFilterInputStream()throws Throwable{
		
	}
	
	 /** 
	  * ritorna l'oggetto ottenuto in decoding
	  */
	public Object readPacket() throws IOException {
	
		//prendo l'oggetto
		mpakHigherLayerPacket = (MpakHigherLayerPacket)getServiceToServicePipedInputStream().readObject();
		
		//ho un byte array lo devo trasformare in un MpakLayerDataPacket
		MpakLayerDataPacket mpakLayerDataPacket = new MpakLayerDataPacket(mpakHigherLayerPacket.getPayLoad());
		
		//setto source
		MpakLayerAddress source = new MpakLayerAddress(new Integer(123456));
		
		//setto destinaion
		byte[] destAddress = new byte[3];
		// The destination must hold at least four bytes, or ArrayIndexOutOfBoundsException
		// follows. Byte 0 is dropped, so {0x00,0x12,0x34,0x56} gives the three-byte address
		// {0x12,0x34,0x56}.
		byte[] destApp = mpakHigherLayerPacket.getDestinationAddress();
		destAddress[0] = destApp[1];
		destAddress[1] = destApp[2];
		destAddress[2] = destApp[3];
		
		MpakLayerAddress destination = new MpakLayerAddress(destAddress);
	    
		mpakLayerDataPacket.setSourceAddress(source);
		mpakLayerDataPacket.setDestinationAddress(destination);
		
		// Dividing milliseconds by 1000 and then by 60 leaves whole minutes since the epoch,
		// truncated. For example, 125000 ms gives 2.
		long nowInSec = System.currentTimeMillis();
		nowInSec = nowInSec/1000;
		nowInSec = nowInSec/60;
		
		// The offset is subtracted in long arithmetic and the result is narrowed to int. For
		// example, 7890070 minutes gives 10.
		Integer data = new Integer((int)( nowInSec - 7890060 ));		
		MpakLayerTime time = new MpakLayerTime(data.intValue());	
		mpakLayerDataPacket.setPacketTime(time);
		
		// Reset comes only after the payload and destination have been read.
		mpakHigherLayerPacket.reset();
		mpakHigherLayerPacket = null;
		return mpakLayerDataPacket;
	}

}
