/*
 * Receives the next object from the source, casts it to RawFrame and returns it. The frame stays
 * in the field until the next read replaces it.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.messaging.packet.RawFrame;

// keeps the last received RawFrame

public class CachedInfoReader extends ChannelFactory {
	private RawFrame m;

	public CachedInfoReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		// A non-RawFrame object throws ClassCastException.
		this.m = (RawFrame) this.getSource().receive();
		return this.m;
	}
}
