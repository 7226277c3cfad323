/*
 * Gives direct access to the stream's internal buffer, which may extend past size().
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.ByteArrayOutputStream;

class ExposedByteArrayStream extends ByteArrayOutputStream {

	public byte[] getBuffer() {
		return buf;
	}

}
