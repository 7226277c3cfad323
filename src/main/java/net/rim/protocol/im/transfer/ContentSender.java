/*
 * Pushes a file's bytes to a device as numbered chunks under a sliding window. start() makes this
 * stage the sink of the item's Source2 and resumes reading. Each process() call, under the owner's
 * lock, takes at most one packet from the buffer, sends it through the owner's file service with
 * an encoded id, and counts it as in flight. Reading is suspended when the window fills. onAck
 * lowers the in-flight count, then either reports completion or resumes reading. Content of
 * unknown length ends with an extra message whose id is -1.
 */
package net.rim.protocol.im.transfer;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.Stage;
import net.rim.shared.service.log.LogService;

final class ContentSender extends AbstractStage {
	private final FileTransferItem source;

	private int totalChunks;
	private int sentChunks;
	private int inFlight;

	final FileTransferSender owner;

	public ContentSender(FileTransferSender owner, FileTransferItem source) {
		super();
		this.owner = owner;
		if (source.getHandle() == null){
			throw new IllegalArgumentException("XferBuffer cannot be null");
		}
		this.source = source;
	}

	@Override
	public void process() {
		owner.getLock().lock();
		try {
			boolean isFirstChunk = sentChunks == 0;
			if (isFirstChunk) {
				// The total is recomputed on every call until the first chunk goes out. Length -1
				// marks streamed content, and length 0 still counts as one chunk. For example, a
				// length of 2500 with a packet size of 1000 gives ceil(2.5) = 3.
				if (this.source.getContentLength() == -1){
					this.totalChunks = -1;
				} else if (this.source.getContentLength() == 0){
					this.totalChunks = 1;
				} else {
					this.totalChunks = (int) Math.ceil((double) this.source.getContentLength() / owner.settings.getPacketSize());
				}
			}

			// unknown length means the content is streamed
			boolean streamingContent = totalChunks == -1;

			// Load available chunk
			Source2 source = requireSource();
			MarkableByteSource buffer = source.getBuffer();
			int availableBytes = buffer.remaining();
			if (availableBytes > 0){
				// The read is suspended before sending the chunk that fills the window. With a
				// window of 4 and 3 in flight, this send makes 4, so reading stops.
				if (inFlight + 1 >= owner.settings.getWindowSize()){
					this.source.getHandle().suspendRead();
				}

				// The chunk is capped at one packet. Any bytes left over stay in the buffer for
				// the next process() call.
				byte[] outboundBuffer = new byte[Math.min(availableBytes, owner.settings.getPacketSize())];
				buffer.getBytes(outboundBuffer);

				/* Chunk index goes in the high-order 16 bits, the chunk
				 * count (0xFFFF when streaming) in the low-order 16 bits.
				 */
				int id = sentChunks++ << 16;
				// Because this is always true, every chunk carries the content type and length.
				// Only the first chunk carries the item's attributes.
				boolean includeHeaders = true;
				if (streamingContent){
					id |= 0xFFFF;
				} else {
					// The (short) cast and the 0xFFFF mask keep only the low 16 bits of the total.
					// For example, the third of 3 chunks (index 2) gets the id (2 << 16) | 3 =
					// 0x00020003.
					id |= (short) totalChunks & 0xFFFF;
				}
				owner.fileService.onContentMessage(owner.transferRequest.getRemoteAddress(),
						owner.transferRequest.getDeviceId(),
						includeHeaders ? this.source.getContentType() : null,
						includeHeaders ? this.source.getContentLength() : 0,
						owner.transferRequest.getInviteId(),
						id,
						outboundBuffer,
						null,
						null,
						0,
						this.source.getURI(),
						null,
						isFirstChunk ? this.source.getAttributes() : null);

				inFlight++;
			}
			// The id -1 message goes out only once end of input has been seen and the buffer is
			// empty. It can follow a data chunk in the same call.
			if (streamingContent && source.isEndOfInput() && buffer.remaining() == 0){
				/* Streaming content has received end-of-stream,
				 * and we have flushed all pending data
				 */
				owner.fileService.onContentMessage(owner.transferRequest.getRemoteAddress(),
		   					owner.transferRequest.getDeviceId(),
		   					null,
		   					0,
		   					owner.transferRequest.getInviteId(),
		   					-1,
		   					null,
		   					null,
		   					null,
		   					0,
		   					null,
		   					null,
		   					null);
			}

		} catch (CwaException cwae){
			// The stack trace is logged only at debug level. The error is then passed to the
			// transfer request, and the finally block still releases the owner's lock.
			if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
				Logger2.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, cwae);
			}
			owner.transferRequest.onError(cwae);
		} finally {
			owner.getLock().unlock();
		}
	}

	@Override
	public int maxSize(){
		return owner.settings.getPacketSize();
	}

	@Override
	public int availableSize(){
		return owner.settings.getAdvanceBytes();
	}

	final void start() {
		Source2 source = this.source.getHandle();
		source.setSink((Stage) this);
		source.resumeRead();
	}

	final void onAck() {
		// One acknowledgement retires a whole advance-size batch, floored at zero. With 3 in
		// flight and an advance size of 4, inFlight becomes 0.
		inFlight -= owner.settings.getAdvanceSize();
		if (inFlight < 0){
			inFlight = 0;
		}
		// Completion needs every chunk sent and none in flight. Completion clears the owner's
		// active transfer before notifying the request.
		if (inFlight == 0 && sentChunks == totalChunks){
			// Transfer complete
			owner.activeTransfer = null;
			owner.transferRequest.onTransferComplete();
		} else if (inFlight < owner.settings.getWindowSize()){
			this.source.getHandle().resumeRead();
		}
	}
}
