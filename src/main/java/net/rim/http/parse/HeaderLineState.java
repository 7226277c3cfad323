/*
 * Collects one header line, with the name up to the first colon and the value after it. The line
 * is added to the message when the CR arrives, and the LF is left for the state returned next. The
 * first byte comes from the state that recognised the line, which had already consumed it.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpMessage;

public class HeaderLineState implements ParserState {

	private static final int NAME_PHASE = 0;
	private static final int VALUE_PHASE = 1;
	private static final int MAX_HEADER_LENGTH = 8192;

	private StringBuffer nameBuffer;
	private StringBuffer valueBuffer;
	private HttpMessage message;
	private int phase;
	private int firstByte;
	/** A line of the message headers goes on in HeaderStartState, a trailer line in HeaderEndState. */
	private boolean header;

	HeaderLineState(HttpMessage message, int firstByte, boolean header) {
		this(message, firstByte);
		this.header = header;
	}

	/**
	 * This form leaves header false, so the line is treated as a trailer.
	 */
	public HeaderLineState(HttpMessage message, int firstByte) {
		this.message = message;
		this.nameBuffer = new StringBuffer();
		this.valueBuffer = new StringBuffer();
		this.firstByte = firstByte;
		this.phase = HeaderLineState.NAME_PHASE;
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		// Each pass handles b and then takes the next byte. When that take empties buf, the byte
		// is saved in firstByte and handled first on the next call.
		byte b = (byte) this.firstByte;
		do {
			if (b == 13) {
				// Name and value are trimmed, and colons after the first belong to the value:
				// Host:  a:80 adds Host with value a:80.
				String name = this.nameBuffer.toString().trim();
				String value = this.valueBuffer.toString().trim();

				// A line that starts with a colon, or holds only spaces, has an empty name and
				// fails.
				if (name.length() == 0) {
					return new ErrorState(this, b);
				}

				this.message.addHeader(name, value);
				return header ? new HeaderStartState(this.message) : new HeaderEndState(this.message);
			} else if (b == ':' && this.phase == HeaderLineState.NAME_PHASE) {
				// Switch from gathering the name to gathering the value
				this.phase = HeaderLineState.VALUE_PHASE;
			} else if ((b < 32 || b == 127) && b >= 0) {
				// Reject control characters
				return new ErrorState(this, b);
			} else {
				// Name and value together are limited to 8192 characters, not counting the colon.
				if (this.nameBuffer.length() + this.valueBuffer.length() >= HeaderLineState.MAX_HEADER_LENGTH) {
					return new ErrorState(this, b);
				}

				if (this.phase == HeaderLineState.NAME_PHASE) {
					this.nameBuffer.append((char) b);
				} else if (this.phase == HeaderLineState.VALUE_PHASE) {
					this.valueBuffer.append((char) b);
				} else {
					return new ErrorState(this, b);
				}
			}

			b = buf.get();
		} while (buf.remaining() != 0);

		this.firstByte = b;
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
