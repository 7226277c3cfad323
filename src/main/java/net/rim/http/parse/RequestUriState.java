/*
 * Reads the request target up to a space, after which HttpVersionState reads the version. If a CR
 * comes first, the line has no version and HeaderStartState follows. Example: GET /a HTTP/1.1
 * takes the first path and GET /a the second.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpRequest2;

public class RequestUriState implements ParserState {

	private static final int MAX_URI_LENGTH = 2048;

	private StringBuffer buffer;
	private HttpRequest2 request;

	public RequestUriState(HttpRequest2 request) {
		this.buffer = new StringBuffer();
		this.request = request;
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		while (buf.remaining() != 0) {
			byte b = buf.get();

			// At most 2047 characters are accepted, since the length is tested before each byte.
			if (buffer.length() >= MAX_URI_LENGTH) {
				return new ErrorState(this, b);
			} else if (b == 32) {
				String uri = buffer.toString();
				if (uri == null) {
					return new ErrorState(this, b);
				}

				request.setRequestUri(uri);
				return new HttpVersionState(request);
			} else if (b == 13) {
				String uri = buffer.toString();
				if (uri == null) {
					return new ErrorState(this, b);
				}

				request.setRequestUri(uri);
				return new HeaderStartState(request);
			} else if ((b <= 32 || b == 127) && b >= 0) {
				return new ErrorState(this, b);
			}

			// Control bytes and DEL fail, while bytes from 0x80 up are negative as signed bytes
			// and are kept. A space as the first byte here gives an empty URI.
			buffer.append((char) b);
		}

		// haven't found space char yet.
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
