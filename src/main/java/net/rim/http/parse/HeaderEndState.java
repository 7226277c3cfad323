/*
 * Reads what follows the last chunk of a chunked body: first the LF after the zero size line, then
 * trailer header lines or the CRLF blank line that finishes the message. Each trailer line goes to
 * HeaderLineState, which returns a new HeaderEndState. step keeps the position across calls.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpMessage;

public class HeaderEndState implements ParserState {

	private static final int STEP_LINE_FEED = 0;
	private static final int STEP_HEADER_START = 1;
	private static final int STEP_END_LINE_FEED = 2;
	private int step;
	private HttpMessage message;

	public HeaderEndState(HttpMessage message) {
		this.message = message;
		step = STEP_LINE_FEED;
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		while (buf.remaining() != 0) {
			byte b = buf.get();

			if (step == STEP_LINE_FEED) {
				if (b == 10) {
					step = STEP_HEADER_START;
					continue;
				} else {
					return new ErrorState(this, b);
				}
			} else if (step == STEP_HEADER_START) {
				if (b == 13) {
					step = STEP_END_LINE_FEED;
					continue;
				} else if (b >= 0x20) {
					// byte is signed, so only 0x20 to 0x7F reach here, and bytes from 0x80 up are
					// negative and fail. The byte is passed on because it was already consumed.
					return new HeaderLineState(message, b);
				} else {
					return new ErrorState(this, b);
				}
			} else if (step == STEP_END_LINE_FEED) {
				if (b == 10) {
					return FinishedState.getInstance();
				} else {
					return new ErrorState(this, b);
				}
			} else {
				return new ErrorState(this, b);
			}
		}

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
