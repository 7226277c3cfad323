/*
 * Decodes a chunked transfer-encoded body one byte at a time. chunkState, the pending size digits
 * and the count of data bytes read are kept in fields, so a chunk may be split across any number
 * of advance calls. Non-secure messages collect the data in memory and set it as the body at the
 * end. Secure ones write each data byte straight to the response buffer and flush it at the final
 * chunk. A zero-size chunk hands over to HeaderEndState, which reads any trailer lines and the
 * closing blank line.
 */
package net.rim.http.parse;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import net.rim.http.BasicResponse;
import net.rim.http.HttpMessage;
import net.rim.http.HttpStatusException;
import net.rim.http.ResponseParseTask;
import net.rim.utility.buffer2.SuspendableSource;

public class ChunkedBodyState implements BodyState {

	/**
	 * Set through setConnection and read only by the streaming path to stop when the source is
	 * suspended, so it must be set before a secure message is parsed.
	 */
	ResponseParseTask connection;

	private static final int CHUNK_BUFFER_SIZE = 256;

	private final HttpMessage message;
	private ByteArrayOutputStream chunkStream;
	private int chunkSize;
	private ChunkState chunkState;
	/**
	 * Hex digits of the current size line; kept across calls and cleared after each chunk's CRLF.
	 */
	private final StringBuilder sizeText;
	/**
	 * Data bytes of the current chunk read so far; the chunk is complete when this equals
	 * chunkSize.
	 */
	private int chunkRead = 0;
	/**
	 * All bytes consumed across calls, including size lines and CRLFs, used for the maximum-size
	 * check.
	 */
	private int bytesRead = 0;

	public ChunkedBodyState(HttpMessage message) {
		this.message = message;
		this.chunkState = ChunkState.SIZE;
		this.sizeText = new StringBuilder();
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		int original = buf.remaining();

		// The whole incoming buffer is counted before anything is consumed. With a maximum of
		// 1000, 900 bytes already read and 200 remaining, the message fails even if the body would
		// end sooner.
		if (this.message.getMaxSize() != null) {
			if ((this.bytesRead + buf.remaining()) > this.message.getMaxSize()) {
				return new ErrorState(this, new HttpStatusException(this.message.getMaxSize()));
			}
		}

		ParserState next = this.message.isSecure() ? this.parseStreaming(buf) : this.parseBuffered(buf);
		// Counts only what the parse loop took, which is less than original when it returned
		// early.
		this.bytesRead += original - buf.remaining();

		return next;
	}

	private ParserState parseBuffered(ByteBuffer buf) {
		while (buf.remaining() != 0) {
			byte b = buf.get();
			// Called for every byte but allocates only once, with a capacity of at least 256 or
			// the bytes left in the first buffer.
			ByteArrayOutputStream s = this.getChunkStream(buf.remaining());

			// In SIZE, hex digits accumulate in sizeText. Any other byte, such as the ';' that
			// opens a chunk extension, moves to SIZE_LINE_PARAM, which ignores everything up to
			// the CR. Example: 1a;x=y followed by CRLF gives a size of 26.
			if (this.chunkState == ChunkState.SIZE) {
				// This CR ends the size line. The LF after it is checked in SIZE_CR, or by
				// HeaderEndState after the last chunk.
				if (b == 13) {
					// Look for CR
					int size = this.getSize();
					// Size zero marks the last chunk, so all collected data becomes the body at
					// once.
					if (size == 0) {
						byte[] body = s.toByteArray();
						this.message.setBody(body);
						return new HeaderEndState(this.message);
					} else {
						this.chunkRead = 0;
						this.chunkSize = size;
						this.chunkState = ChunkState.SIZE_CR;
					}
				} else if (this.isHexDigit(b)) {
					// Size digit
					this.sizeText.append((char) b);
				} else {
					// Parameter line following size
					this.chunkState = ChunkState.SIZE_LINE_PARAM;
				}
			} else if (this.chunkState == ChunkState.SIZE_LINE_PARAM) {
				// Looking for \r
				if (b == 13) {
					int size = this.getSize();
					if (size == 0) {
						byte[] body = s.toByteArray();
						this.message.setBody(body);
						return new HeaderEndState(this.message);
					} else {
						this.chunkRead = 0;
						this.chunkSize = size;
						this.chunkState = ChunkState.SIZE_CR;
					}
				}
			} else if (this.chunkState == ChunkState.SIZE_CR) {
				// Looking for \n
				if (b == 10) {
					this.chunkState = ChunkState.CHUNK;
				} else {
					return new ErrorState(this, b);
				}
			} else if (this.chunkState == ChunkState.CHUNK) {
				// Stores at most chunkSize bytes. The check after the increment moves to
				// DONE_CHUNK on the last data byte itself, so the next byte must be the CR.
				if (this.chunkRead < this.chunkSize) {
					this.chunkRead++;
					s.write(b);
				}

				if (this.chunkRead == this.chunkSize) {
					this.chunkState = ChunkState.DONE_CHUNK;
				}
			} else if (this.chunkState == ChunkState.DONE_CHUNK) {
				if (b == 13) {
					this.chunkState = ChunkState.CHUNK_CR;
				} else {
					return new ErrorState(this, b);
				}
			} else if (this.chunkState == ChunkState.CHUNK_CR) {
				if (b == 10) {
					this.chunkState = ChunkState.SIZE;
					// Starts a fresh size line for the next chunk.
					this.sizeText.setLength(0);
				} else {
					return new ErrorState(this, b);
				}
			} else {
				return new ErrorState(this, b);
			}
		}

		// All input is used and the body is unfinished, so the next call resumes from the saved
		// state.
		return this;
	}

	/**
	 * Runs the same state machine as parseBuffered, but data bytes go to the response buffer's
	 * output instead of memory, so the message must be a BasicResponse.
	 */
	private ParserState parseStreaming(ByteBuffer buf) {
		while (buf.remaining() != 0) {
			byte b = buf.get();

			if (this.chunkState == ChunkState.SIZE) {
				if (b == 13) {
					// Look for CR
					int size = this.getSize();
					if (size == 0) {
						// final chunk detected. flush remaining bytes to the consumer
						((BasicResponse) this.message).getBuffer().flush();
						// continue the parsing session of footer headers, if any
						return new HeaderEndState(this.message);
					} else {
						this.chunkRead = 0;
						this.chunkSize = size;
						this.chunkState = ChunkState.SIZE_CR;
					}
				} else if (this.isHexDigit(b)) {
					// Size digit
					this.sizeText.append((char) b);
				} else {
					// Parameter line following size
					this.chunkState = ChunkState.SIZE_LINE_PARAM;
				}
			} else if (this.chunkState == ChunkState.SIZE_LINE_PARAM) {
				// Looking for \r
				if (b == 13) {
					int size = this.getSize();
					if (size == 0) {
						// final chunk detected. flush remaining bytes to the consumer
						((BasicResponse) this.message).getBuffer().flush();
						// continue the parsing session of footer headers, if any
						return new HeaderEndState(this.message);
					} else {
						this.chunkRead = 0;
						this.chunkSize = size;
						this.chunkState = ChunkState.SIZE_CR;
					}
				}
			} else if (this.chunkState == ChunkState.SIZE_CR) {
				// Looking for \n
				if (b == 10) {
					this.chunkState = ChunkState.CHUNK;
				} else {
					return new ErrorState(this, b);
				}
			} else if (this.chunkState == ChunkState.CHUNK) {
				if (this.chunkRead < this.chunkSize) {
					this.chunkRead++;
					((BasicResponse) this.message).getBuffer().getOutput().writeByte(b);
				}

				if (this.chunkRead == this.chunkSize) {
					this.chunkState = ChunkState.DONE_CHUNK;
				}
			} else if (this.chunkState == ChunkState.DONE_CHUNK) {
				if (b == 13) {
					this.chunkState = ChunkState.CHUNK_CR;
				} else {
					return new ErrorState(this, b);
				}
			} else if (this.chunkState == ChunkState.CHUNK_CR) {
				if (b == 10) {
					this.chunkState = ChunkState.SIZE;
					this.sizeText.setLength(0);
				} else {
					return new ErrorState(this, b);
				}
			} else {
				return new ErrorState(this, b);
			}
		}

		// Once the whole buffer is used, a suspended connection makes the parser return FinalState
		// instead of itself.
		if (this.connection.isSuspended()) {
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

	/**
	 * Parses sizeText as hex. Empty or non-numeric text, or a value too large for an int, yields 0
	 * and is then taken as the last chunk.
	 */
	private int getSize() {
		String size = this.sizeText.toString().trim();
		int chunkSize = 0;
		try {
			chunkSize = Integer.parseInt(size, 16);
		} catch (NumberFormatException e) {
			// Do nothing
		}

		return chunkSize;
	}

	/**
	 * True for the ASCII codes of A-F, a-f and 0-9.
	 */
	private boolean isHexDigit(int b) {
		return (65 <= b && b <= 70) || (97 <= b && b <= 102) || (48 <= b && b <= 57);
	}

	private ByteArrayOutputStream getChunkStream(int remaining) {
		if (this.chunkStream == null) {
			int size = Math.max(remaining, ChunkedBodyState.CHUNK_BUFFER_SIZE);
			this.chunkStream = new ByteArrayOutputStream(size);
		}

		ByteArrayOutputStream s = this.chunkStream;

		return s;
	}

	@Override
	public void setConnection(SuspendableSource connection) {
		this.connection = (ResponseParseTask) connection;
	}

}
