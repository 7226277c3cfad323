/*
 * Receives an IdPairSource and builds an IdPair from its body with tag 16. It adds technology and
 * user ids decoded from four-byte arrays, then disposes the source.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.server.core.protocol.identity.IdPairSource;
import net.rim.ippp.server.core.protocol.identity.packet.IdPair;
import net.rim.ippp.a.b.g.L.n.aO.value.IntValue;

public class IdPairReader extends ChannelFactory {
	private IdPairSource m;

	public IdPairReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		IdPair m1;

		this.m = (IdPairSource) this.getSource().receive();
		m1 = new IdPair(this.m.getBody());
		// both ids are stored as 4-byte integers
		DataInputStream de = new DataInputStream(new ByteArrayInputStream(
				this.m.getTechnologyId()));
		// readInt takes the first four bytes big-endian, so {0,0,1,2} gives 258. Extra bytes are
		// ignored, and fewer than four throw EOFException.
		Integer techID = new Integer(de.readInt());
		de = new DataInputStream(new ByteArrayInputStream(this.m.getUserId()));
		Integer uid = new Integer(de.readInt());
		IntValue ltechID = new IntValue(techID);
		IntValue luid = new IntValue(uid);
		m1.setTag(16);
		m1.setTechnology(ltechID);
		m1.setUser(luid);
		// Disposal follows every read from the source, and the field is then cleared.
		this.m.dispose();
		this.m=null;
		return m1;
	}
}
