/*
 * Accepts any object and does nothing with it; the next layer is never called.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;

// discards everything written to it

public class NoOpWriter extends GmeLayer {
	public NoOpWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
	}
}
