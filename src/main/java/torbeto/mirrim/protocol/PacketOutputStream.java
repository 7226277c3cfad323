/*
 * Filter stream that turns each outbound message into a packet payload holding that message's text
 * and bytes, then passes it down the piped service stream.
 */
package torbeto.mirrim.protocol;

import java.io.IOException;

import net.rim.protocol.udplayer.PacketPayload;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class PacketOutputStream extends ServiceToServiceFilterOutputStream
{
	private PacketPayload packet;

	public PacketOutputStream() throws Throwable
	{
	}
	
	@Override
	public void writePacket(Object obj) throws IOException
	{
		// Any object that is not an OutboundMessage fails here with ClassCastException.
		OutboundMessage message=(OutboundMessage)obj;
		packet=new PacketPayload();
		packet.setText(message.getText());
		packet.setBytes(message.getBytes());
		getServiceToServicePipedOutputStream().writeObject(packet);
		packet=null;
		return;
	}

}
