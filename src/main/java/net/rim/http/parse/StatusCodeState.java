/*
 * Reads the status code of a response status line as a decimal number. It stops at a space, with
 * the reason phrase following, or at a CR when the line has no phrase. It then hands over to
 * ReasonPhraseState or HeaderStartState. Example: 404 Not Found sets code 404 and leaves Not Found
 * to the next state.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpResponse2;

public class StatusCodeState implements ParserState {

	private static final int MAX_STATUS_CODE_LENGTH = 32;

	StringBuffer buffer;
	HttpResponse2 target;

	public StatusCodeState(HttpResponse2 target) {
		buffer = new StringBuffer();
		this.target = target;
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		while (buf.remaining() != 0) {
			byte b = buf.get();
			// This is checked before each byte, so 31 characters is the longest code accepted.
			if (buffer.length() >= MAX_STATUS_CODE_LENGTH) {
				return new ErrorState(this, b);
			} else if (b == 32) {
				String statusCode = buffer.toString();
				if (statusCode == null) {
					return new ErrorState(this, b);
				}

				try {
					// Text that Integer.parseInt rejects fails, including an empty code. The
					// numeric range of the code is not checked here.
					int code = Integer.parseInt(statusCode);
					target.setStatusCode(code);
					return new ReasonPhraseState(target);
				} catch (NumberFormatException e) {
					return new ErrorState(this, b);
				}
			} else if (b == 13) {
				String statusCode = buffer.toString();
				if (statusCode == null) {
					return new ErrorState(this, b);
				}

				try {
					int code = Integer.parseInt(statusCode);
					target.setStatusCode(code);
					return new HeaderStartState(target);
				} catch (NumberFormatException e) {
					return new ErrorState(this, b);
				}
			} else if (b <= 32) {
				// Other spaces, control bytes and bytes from 0x80 up, which are negative as signed
				// bytes, fail.
				return new ErrorState(this, b);
			}

			buffer.append((char) b);
		}

		// haven't found space char yet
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
