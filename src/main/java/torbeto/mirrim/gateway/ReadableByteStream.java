/*
 * ByteArrayInputStream that exposes its protected read position and end mark so callers can see
 * how far parsing has gone.
 */
package torbeto.mirrim.gateway;

import java.io.ByteArrayInputStream;

public class ReadableByteStream extends ByteArrayInputStream implements MailConstants {

	public ReadableByteStream(byte[] buffer) {
		super(buffer);
	}

	/**
	 * Equals getCount once every byte has been read.
	 */
	public int getPosition() {
		return pos;
	}

	public int getCount() {
		return count;
	}
}
