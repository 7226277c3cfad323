/*
 * Reads the method token that opens a request line, up to the first space. It stores the matching
 * HttpMethod2 on the request through setVersion and hands over to RequestUriState.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpMethod2;
import net.rim.http.HttpRequest2;

public class RequestMethodState implements ParserState {

	private static final int MAX_METHOD_LENGTH = 32;

	private StringBuffer buffer;
	private HttpRequest2 request;

	public RequestMethodState(HttpRequest2 request) {
		this.buffer = new StringBuffer();
		this.request = request;
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		while (buf.remaining() != 0) {
			byte b = buf.get();

			// The length is tested before the byte, so 31 characters is the longest method
			// accepted.
			if (buffer.length() >= MAX_METHOD_LENGTH) {
				return new ErrorState(this, b);
			} else if (b == 32) {
				HttpMethod2 method = HttpMethod2.forName(buffer.toString());
				// Names that forName does not know fail, and so do methods whose hasResponseBody
				// is false.
				if (method == null || !method.hasResponseBody()) {
					return new ErrorState(this, b);
				}

				request.setVersion(method);
				return new RequestUriState(request);
			} else if (b <= 32) {
				return new ErrorState(this, b);
			}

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
