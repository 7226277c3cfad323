/*
 * Filter output stream that turns each packet, cast to DatagramMessage, into a new yxzv filled
 * through w$VW with the message data, and writes that object to the service-to-service piped
 * output stream.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.udplayer.yxzv;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class DatagramOutputStream extends ServiceToServiceFilterOutputStream {
	private yxzv datagram;

	public DatagramOutputStream() throws Throwable {
	}

	public void writePacket(Object packet)
     throws IOException {
		try {
			// A packet that is not a DatagramMessage throws ClassCastException here, which none of
			// the catches below names, and nothing is written.
			DatagramMessage datagramMessage = (DatagramMessage)packet;

			this.datagram = new yxzv();
			this.datagram.w$VW(datagramMessage.getData());

			getServiceToServicePipedOutputStream().writeObject(this.datagram);

			this.datagram = null;
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}
}
