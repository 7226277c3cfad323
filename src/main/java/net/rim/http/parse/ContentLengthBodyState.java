/*
 * Reads a body whose end is set by the Content-Length header, or one with no length that is read
 * for as long as input arrives. Non-secure messages are copied into an in-memory stream, and the
 * body is reset to the full copy after every call. Secure ones are passed in bulk to the response
 * buffer. Both paths fail once the configured maximum size would be exceeded, and both finish when
 * the byte count equals the declared length.
 */
package net.rim.http.parse;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import net.rim.http.BasicResponse;
import net.rim.http.HttpMessage;
import net.rim.http.HttpStatusException;
import net.rim.http.ResponseParseTask;
import net.rim.utility.buffer2.SuspendableSource;

public class ContentLengthBodyState implements BodyState {

	private final static int BUFFER_SIZE = 256;

	ResponseParseTask connection;

	private final HttpMessage message;
	private ByteArrayOutputStream bodyStream;
	private int bytesRead;
	private final Integer contentLength;

	public ContentLengthBodyState(HttpMessage message) {
		this.message = message;
		this.contentLength = message.getContentLength();
		this.bytesRead = 0;
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		ParserState next = this.message.isSecure() ? this.parseStreaming(buf) : this.parseBuffered(buf);

		return next;
	}

	private ParserState parseBuffered(ByteBuffer buf) {
		// On the first call only, a declared length over the maximum fails before any byte is
		// read. The stream is sized to the declared length, or to 256 when the length is missing
		// or zero.
		if (this.bodyStream == null) {
			if (this.contentLength != null && this.message.getMaxSize() != null) {
				if (this.contentLength.intValue() > this.message.getMaxSize()) {
					return new ErrorState(this, new HttpStatusException(this.message.getMaxSize()));
				}

			}
			this.bodyStream = new ByteArrayOutputStream(this.contentLength != null && this.contentLength > 0 ? this.contentLength : ContentLengthBodyState.BUFFER_SIZE);
		}

		// Read buffered bytes first, until we hit the length
		while (buf.remaining() != 0
				&& (this.contentLength == null || this.bytesRead < this.contentLength)
				&& (this.message.getMaxSize() == null || this.bytesRead <= this.message.getMaxSize())) {
			// The loop stops at the declared length, so bytes beyond it stay in buf. With no
			// length, it allows one byte past the maximum so the check below can detect the
			// overflow: a maximum of 10 stops after 11 bytes.
			byte b = buf.get();
			this.bodyStream.write(b);
			++this.bytesRead;
		}

		byte[] bodyBytes = this.bodyStream.toByteArray();
		this.message.setBody(bodyBytes);

		if (this.message.getMaxSize() != null) {
			if (this.bytesRead > this.message.getMaxSize()) {
				return new ErrorState(this, new HttpStatusException(this.message.getMaxSize()));
			}
		}

		// Without a declared length, the body is never reported finished here.
		if (this.contentLength == null) {
			return this;
		} else {
			if (this.bytesRead == this.contentLength) {
				return FinishedState.getInstance();
			}
		}

		return this;
	}

	private ParserState parseStreaming(ByteBuffer buf) {
		// Takes only the bytes still owed. With a length of 100, 80 already read and 50 remaining,
		// 20 are written and 30 stay in buf.
		int original = this.contentLength != null ? Math.min(buf.remaining(), this.contentLength - this.bytesRead) : buf.remaining();

		// This check counts all of buf, not just the bytes owed.
		if (this.message.getMaxSize() != null) {
			if ((this.bytesRead + buf.remaining()) > this.message.getMaxSize()) {
				return new ErrorState(this, new HttpStatusException(this.message.getMaxSize()));
			}
		}

		BasicResponse response = (BasicResponse) this.message;
		this.bytesRead += original;
		try {
			response.getBuffer().getOutput().writeBuffer(buf, original);
		} catch (Throwable e) {
			// The thrown cause is not kept in the error state.
			return new ErrorState(this);
		}

		if (this.contentLength != null && this.bytesRead == this.contentLength) {
			return FinishedState.getInstance();
		}

		// After a write, a suspended source makes the parser return FinalState instead of itself.
		if (this.connection.isSuspended()) {
			// Suspend!
			return FinalState.getInstance();
		} else {
			return this;
		}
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

	@Override
	public void setConnection(SuspendableSource connection) {
		this.connection = (ResponseParseTask) connection;
	}

}
