/*
 * Never touches the source. Every read returns null, so callers must handle a null object.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;

public class NullReader extends ChannelFactory {
	public NullReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		return null;
	}
}
