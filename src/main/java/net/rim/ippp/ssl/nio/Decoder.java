/*
 * Converts bytes from a ByteBuffer into an object, possibly throwing IOException.
 */
package net.rim.ippp.ssl.nio;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface Decoder {
	
	public Object decode(ByteBuffer buffer) throws IOException;
	
}
