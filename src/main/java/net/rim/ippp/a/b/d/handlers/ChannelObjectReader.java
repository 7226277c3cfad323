package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;

// Passes objects from the source channel through unchanged.

public class ChannelObjectReader extends ChannelFactory {
	
	public ChannelObjectReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		// Returns whatever the source channel delivers; no cast or conversion happens here.
		return this.getSource().receive();
	}
}
