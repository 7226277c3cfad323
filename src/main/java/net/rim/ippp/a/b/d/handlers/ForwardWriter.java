/*
 * Forwards each written object to the next layer as the same reference, without casting or
 * changing it.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;

public class ForwardWriter extends GmeLayer {
	// just pass it on unchanged
	public ForwardWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		this.getNext().write(o);
	}
}
