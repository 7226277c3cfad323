/*
 * Service pipe output stream whose writePacket discards every packet without writing or failing.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class NullPacketOutputStream extends ServiceToServiceFilterOutputStream {
	public NullPacketOutputStream() throws Throwable {
		
	}

	public void writePacket(Object srcPacketToWrite) throws IOException {
		
	}
}
