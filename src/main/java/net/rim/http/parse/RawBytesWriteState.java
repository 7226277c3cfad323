/*
 * Writes an outgoing request into the buffers it is given: first the serialized head from
 * toByteArray, then body data that arrives one chunk at a time through setPendingChunk. Once the
 * head is out, the listener becomes the sink of the body transfer. advance then copies from the
 * pending chunk, while holding the listener's lock, until the declared Content-Length has been
 * sent. With no chunk ready, it returns FinalState to wait.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.BasicRequest;
import net.rim.http.HttpMessage;
import net.rim.http.HttpStatusException;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.Stage;

public class RawBytesWriteState implements WriteState {
	private byte[] data;
	private HttpMessage message;
	private int offset;
	private int remainingLength;

	private DataTransfer body;
	boolean written = false;
	boolean flushed = false;
	MarkableByteSource pendingChunk = null;
	boolean pendingLast = false;
	boolean blocked = false;
	Stage listener;

	/**
	 * Holds the declared Content-Length, or 0 when there is none, so a request without one sends
	 * only its head.
	 */
	int totalLength;

	boolean closeAfter;

	public RawBytesWriteState(BasicRequest message, boolean closeAfter) {
		this.data = message.toByteArray();
		this.message = message;
		this.offset = 0;
		final Integer contentLength = message.getContentLength();
		this.totalLength = contentLength == null ? 0 : contentLength;
		this.remainingLength = this.totalLength;
		this.body = message.getBuffer();
		this.closeAfter = closeAfter;
	}

	@Override
	public void setListener(Stage listener) {
		this.listener = listener;
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		// remainingLength falls as body bytes go out, so the test is strictest on the first call.
		// A 200-byte head with a length of 900 fails a maximum of 1000 at once.
		if (this.message.getMaxSize() != null) {
			if ((this.remainingLength + this.data.length) > this.message.getMaxSize()) {
				return new ErrorState(this, new HttpStatusException(this.message.getMaxSize()));
			}
		}

		if (!this.written) {
			while (buf.remaining() != 0 && this.offset < this.data.length) {
				buf.put(this.data[this.offset]);
				this.offset++;
			}

			if (this.offset == this.data.length) {
				this.written = true;
				// The listener must be set before the head is complete, or the write fails.
				if (this.listener == null) {
					return new ErrorState(this);
				}

				if (this.body != null && this.remainingLength > 0) {
					this.body.setSink(this.listener);
				}
			}
		}

		if (this.written) {
			if (this.remainingLength > 0) {
				synchronized (this.listener) {
					// Set when a second chunk was offered before the first was drained.
					if (this.blocked) {
						return new ErrorState(this);
					}

					if (this.pendingChunk == null) {
						return FinalState.getInstance();
					} else {
						int writeLength = Math.min(buf.remaining(), this.pendingChunk.remaining());
						this.pendingChunk.getBuffer(buf, writeLength);
						this.remainingLength -= writeLength;
						if (this.pendingChunk.remaining() == 0) {
							this.pendingChunk = null;
						}

						// Finishes only when the chunk marked last has been offered and the full
						// length sent. Otherwise the state stays, and a later call with nothing
						// left to send finishes.
						if (!this.pendingLast || this.remainingLength > 0) {
							return this;
						} else {
							return FinishedState.getInstance();
						}
					}
				}
			} else {
				return FinishedState.getInstance();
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

	public boolean isWritten() {
		return this.written;
	}

	/**
	 * Accepts a chunk only when none is pending, and then returns false. Otherwise it keeps the
	 * pending chunk, marks the state blocked so the next advance fails, and returns true.
	 */
	@Override
	public boolean setPendingChunk(MarkableByteSource chunk, boolean last) {
		if (this.pendingChunk == null) {
			this.pendingChunk = chunk;
			this.pendingLast = last;
			this.blocked = false;
			return false;
		}

		this.blocked = true;
		return true;
	}

}
