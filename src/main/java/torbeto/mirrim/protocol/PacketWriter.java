/*
 * Filter stream that turns a ProtocolMessage into a frame holding its tag, session key and IV,
 * then writes the frame object to the piped output stream.
 */
package torbeto.mirrim.protocol;

import java.io.IOException;

import net.rim.protocol.gpaklayer.wzx;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class PacketWriter extends ServiceToServiceFilterOutputStream {

	private wzx frame;

	public PacketWriter() throws Throwable {
		super();
	}

	public void writePacket(final Object param) throws IOException {
		ProtocolMessage msg;

		// Any other argument type throws ClassCastException before a frame is built.
		msg = (ProtocolMessage) param;
		frame = new wzx();
		final byte[] tag = msg.getTag();

		frame.WYw(tag);
		frame.zYw(msg.getSessionKey());
		frame.ZYw(msg.getIv());

		getServiceToServicePipedOutputStream().writeObject(frame);
		frame = null;
	}
}
