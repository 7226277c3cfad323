package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;

// Passes objects from the source channel through unchanged.

public class StreamObjectReader extends ChannelFactory {
	public StreamObjectReader() throws Throwable {
	}

	/**
	 * Returns whatever the source channel delivers; no cast or conversion happens here.
	 */
	@Override
	public Object read() throws IOException {
		return getSource().receive();
	}
}
