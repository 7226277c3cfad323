/*
 * Reads SrpHigherLayerPacket objects from the piped input stream and builds an SRPpacket for each,
 * copying the device id string, push-back flag and UID into the header. A packet with null data
 * becomes a cancel command carrying only the stamp as an integer element. Any other packet becomes
 * a send command carrying the stamp and then the payload bytes. Any failure during the build is
 * rethrown as an IOException.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.srp.SrpHigherLayerPacket;
import net.rim.protocol.srp.command.SRPCANCELcommand;
import net.rim.protocol.srp.command.SRPSENDcommand;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataByteArrayElement;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GmeToSrpFilterInputStream
 */

public class  GmeToSrpFilterInputStream extends ServiceToServiceFilterInputStream {
	
	/**
	 * Private Data
	 */
	private SrpHigherLayerPacket srpHigherLayerPacket;
	
	public GmeToSrpFilterInputStream()throws Throwable{
	}
	
	/**
	 * The stamp is unboxed with intValue() inside the try, so a null stamp raises
	 * NullPointerException, which the catch turns into an IOException.
	 */
	private SRPpacket createSrpPacket(SrpHigherLayerPacket srpHigherLayerPacket)throws IOException{
		
		byte[] data = srpHigherLayerPacket.getData();
		Integer stamp = srpHigherLayerPacket.getStamp();

		try{
			SRPpacket sRPpacket = new SRPpacket();
			//inizializzo l'header
			sRPpacket.setDeviceIdentificationString(srpHigherLayerPacket.getDeviceIdentificationString());
			sRPpacket.setUsePushBack(srpHigherLayerPacket.getUsePushBack());
			sRPpacket.setUID(srpHigherLayerPacket.getUID());
			
			//inizializziamo il payload
			if(data == null){
				// With no payload the packet is a cancel whose only element is the stamp.
				sRPpacket.setCommand(SRPCANCELcommand.getSimpleConstructedInstance());
				SRPpacketDataIntegerElement element = new SRPpacketDataIntegerElement();
				element.setData(stamp.intValue());
				sRPpacket.addPacketDataElement(element);
				
			}else{
				// Send packets carry two elements, added in this order: the stamp as an integer,
				// then the payload bytes.
				sRPpacket.setCommand(SRPSENDcommand.getSimpleConstructedInstance());
				//id
				SRPpacketDataIntegerElement element = new SRPpacketDataIntegerElement();
				element.setData(stamp.intValue());
				sRPpacket.addPacketDataElement(element);
				//payload
				SRPpacketDataByteArrayElement payloadElement = new SRPpacketDataByteArrayElement();
				payloadElement.setData(data);
				sRPpacket.addPacketDataElement(payloadElement);
				//ricevutta
				new SRPpacketDataIntegerElement();
			}
			
			return sRPpacket;
		}
		catch (Throwable e) {
			// Catching Throwable folds every failure, checked or not, into the IOException that
			// readPacket declares. Only the message text from toString() is kept, not the cause.
			throw new IOException(e.toString());
		}
	}

	public Object readPacket() throws IOException {
		// The cast throws ClassCastException if the piped stream yields anything other than an
		// SrpHigherLayerPacket.
		srpHigherLayerPacket = (SrpHigherLayerPacket) getServiceToServicePipedInputStream().readObject();
		
		return createSrpPacket(srpHigherLayerPacket);
	}
}
