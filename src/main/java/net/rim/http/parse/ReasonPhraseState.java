/*
 * Reads the reason phrase of a status line up to its CR, stores it as the status description and
 * hands over to HeaderStartState for the LF and the headers.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpResponse2;

public class ReasonPhraseState implements ParserState {

	private static int maxLength = 512;
	private StringBuffer buffer;
	private HttpResponse2 target;

	public ReasonPhraseState(HttpResponse2 target) {
		this.buffer = new StringBuffer();
		this.target = target;
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		while (buf.remaining() != 0) {
			byte b = buf.get();

			// The length is checked before the byte, so 511 characters is the longest phrase
			// accepted.
			if (this.buffer.length() >= ReasonPhraseState.maxLength) {
				return new ErrorState(this, b);
			} else if (b == 13) {
				// Look for end of line.
				String reason = this.buffer.toString();

				if (reason == null) {
					return new ErrorState(this, b);
				}

				this.target.setStatusDescription(reason);
				return new HeaderStartState(this.target);
			} else if ((b < 32 || b == 127) && b >= 0) {
				// Reject control characters
				return new ErrorState(this, b);
			}

			// Spaces are kept, and so are bytes from 0x80 up, which are negative as signed bytes.
			// An empty phrase is allowed.
			this.buffer.append((char) b);
		}

		// haven't found end of line yet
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
