package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.server.core.ids.IdGenerator;
import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.server.core.protocol.gme.GmePacket;

// convert an outgoing message into a GmePacket addressed to the local address.
// Failures other than IOExceptions are reported to the caller as IOExceptions.

public class RequestWriter extends GmeLayer {
	public RequestWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		net.rim.ippp.server.core.protocol.sip.message.GmePacket outgoing=null;
		try {
			outgoing=(net.rim.ippp.server.core.protocol.sip.message.GmePacket) o;

			// Each packet gets a fresh id from IdGenerator and carries the local address.
			GmePacket mps = new GmePacket(
					0,
					new byte[0],
					outgoing.getPin().getBytes(), // srcpin
					false,
					IdGenerator.nextId(),
					this.getLocalAddress().getBytes(),
					outgoing.getData()
			);

			// give it to the next layer
			this.getNext().write(mps);
		} catch (Throwable m) {
		    // After any non-IO failure nothing is forwarded, and the failure is reported to the
		    // caller as an IOException.
		    if (m instanceof IOException) {
		      throw(IOException) m;
		    }
		    throw new IOException(m);
		}
	}
}
