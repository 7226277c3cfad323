/*
 * Turns each MpakPacket into an MpakStampedMessage with a fixed source id, a destination id taken
 * from the packet's destination address, and a timestamp computed from the clock at read time.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mpaklayer.MpakPacket;
import net.rim.protocol.mpaklayer.packet.MpakStampedMessage;
import net.rim.protocol.mpaklayer.packet.field.id.MpakId;
import net.rim.protocol.mpaklayer.packet.field.time.MpakTimestamp;
import net.rim.service.ServiceToServiceFilterInputStream;

public class MpakTimestampInputFilter extends ServiceToServiceFilterInputStream
{
	@Override
	public Object readPacket() throws IOException
	{		
		MpakPacket aPacket = (MpakPacket)getServiceToServicePipedInputStream().readObject();
		MpakStampedMessage aMpak = new MpakStampedMessage(aPacket.getPayload());
		MpakId CId = new MpakId(  
			new Integer(123456));
        // Bytes 1 to 3 of the destination address become the request id and byte 0 is skipped, so
        // {0x00,0x12,0x34,0x56} gives {0x12,0x34,0x56}; an address shorter than 4 bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] reqId=new byte[3];
        byte[] txReqId = aPacket.getDestinationAddress();
        for(int i=0;i<3;i++)
            reqId[i]=txReqId[i+1];
		MpakId ReqId = new MpakId(reqId);
		aMpak.setSourceId(CId);
		aMpak.setDestinationId(ReqId);
		
		// current time in minutes, less a fixed offset
		long diff = System.currentTimeMillis()/1000 /60 - 7890060L;
		MpakTimestamp Ts = new MpakTimestamp(new Long(diff).intValue());
		aMpak.setTimestamp(Ts);
		return aMpak;
		
	}
}
