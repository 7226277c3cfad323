/*
 * Reads the protocol version that ends a request line, such as HTTP/1.1, up to its CR. It stores
 * the version on the message and hands over to HeaderStartState, which checks the LF.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpMessage;
import net.rim.http.HttpRequest2;
import net.rim.http.ProtocolVersion;

public class HttpVersionState implements ParserState {

	private static final int MAX_VERSION_LENGTH = 32;

	private StringBuffer buffer;
	private HttpMessage message;

	public HttpVersionState(HttpRequest2 message) {
		this.buffer = new StringBuffer();
		this.message = message;
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		while (buf.remaining() != 0) {
			byte b = buf.get();

			// The length is tested before the byte is examined, so a 32-character token fails even
			// when its CR follows; 31 is the longest accepted.
			if (buffer.length() >= MAX_VERSION_LENGTH) {
				return new ErrorState(this, b);
			} else if (b == 13) {
				ProtocolVersion version = ProtocolVersion.parse(buffer
						.toString());
				// Versions that ProtocolVersion cannot parse, or does not support, fail.
				if (version == null || !version.isSupported()) {
					return new ErrorState(this, b);
				}

				message.setHttpVersion(version);

				return new HeaderStartState(message);
			} else if (b <= 32) {
				// Spaces, control bytes and, since byte is signed, bytes from 0x80 up all fail.
				return new ErrorState(this, b);
			}

			buffer.append((char) b);
		}

		// haven't found end of line yet.
		return this;
	}

	@Override
	public boolean isFailed() {
		return false;
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public boolean isDone() {
		return false;
	}

}
