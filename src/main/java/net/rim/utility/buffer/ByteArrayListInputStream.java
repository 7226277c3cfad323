package net.rim.utility.buffer;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * An {@link InputStream} which reads through a list of byte arrays in order.
 * Chunks may be added while reading; they are read after the chunks already present.
 */
public class ByteArrayListInputStream extends InputStream {

	/**
	 * Raw list of byte[]; the head is the current chunk, and consumed chunks are removed.
	 */
	protected LinkedList chunks = new LinkedList();

	protected byte[] current;

	protected int currentOffset;

	/**
	 * pos counts bytes read or skipped across all chunks; available() is total minus pos.
	 */
	protected int pos;

	protected int total = 0;

	/**
   * Initialize with an empty chunk list
   */
	public ByteArrayListInputStream() {
		init();
	}

	/**
   * Initialize with the given list of chunks
   * @param chunks The list of byte chunks
   */
	public ByteArrayListInputStream(List chunks) {
		addChunkList(chunks);
		// Runs after adding so that current points at the first chunk.
		init();
	}

	/**
   * Initialize with the given array of byte chunks
   * @param chunks The array of chunks
   */
	public ByteArrayListInputStream(byte[][] chunks) {
		addAllChunks(chunks);
		init();
	}

	private void init() {
		this.current = chunks.size() > 0 ? (byte[]) chunks.getFirst() : null;
		this.currentOffset = 0;
		this.pos = 0;
	}

	/**
   * Adds the chunk to the end of the list
   * @param chunk
   */
	public synchronized void addChunk(byte[] chunk) {
		total += chunk.length;
		this.chunks.add(chunk);
		// If reading had run dry, the list is empty, so the new chunk becomes current and reading
		// resumes.
		if (current == null) {
			this.current = chunks.size() > 0 ? (byte[]) chunks.getFirst() : null;
		}
	}

	/**
   * Adds all the byte chunks in the {@link List} to the end of the list
   * @param chunks A {@link List} of byte arrays
   */
	public synchronized void addChunkList(List chunks) {
		for (byte[] th : (List<byte[]>) chunks) {
			addChunk(th);
		}
	}

	/**
   * Adds all the byte chunks to the end of the list
   * @param chunks An array of byte arrays
   */
	public synchronized void addAllChunks(byte[][] chunks) {
		for (byte[] th : chunks) {
			addChunk(th);
		}
	}

	public synchronized int read() {
		if (current != null) {
			if (currentOffset < current.length) {
				pos++;
				return current[currentOffset++] & 0xFF;
			}
			// The exhausted chunk is dropped and the read retried, once per empty chunk in a row.
			advanceChunk();
			return read();
		}
		return -1;
	}

	public synchronized int read(byte[] b, int off, int len) {
		if (b == null)
			throw new NullPointerException();
		else if (off < 0 || len < 0 || len > b.length - off)
			throw new IndexOutOfBoundsException();

    // If no actual chunks are present, return -1
		if (current == null || (len > 0 && pos >= total))
			return -1;

    // Never read past the total number of bytes added
		if (pos + len > total)
			len = total - pos;

    // If nothing to be read, return 0
		if (len <= 0)
			return 0;

		int needed = len;
		while (needed > 0) {
			int left = current.length - currentOffset;
			// The rest of the current chunk is copied and the next chunk is taken.
			if (needed > left) {
				System.arraycopy(current, currentOffset, b, off, left);
				off += left;
				needed -= left;
				advanceChunk();
				pos += left;
			} else {
				System.arraycopy(current, currentOffset, b, off, needed);
				currentOffset += needed;
				// The chunk advances as soon as it is used up, so current is never left at its
				// end.
				if (currentOffset >= current.length) {
					advanceChunk();
				}
				pos += needed;
				needed = 0;
			}
		}

		return len;

	}

	public synchronized long skip(long n) {
		// The skip is clamped to what was added. Example: total 10, pos 8 and n 5 skips 2.
		if (pos + n > total) {
			n = total - pos;
		}
		// If no actual chunks are present, return 0
		if (current == null)
			return 0;

    // A negative skip does nothing
		if (n < 0)
			return 0;

		long needed = n;
		while (needed > 0) {
			int left = current.length - currentOffset;
			if (needed > left) {
				needed -= left;
				advanceChunk();
				pos += left;
			} else {
				currentOffset += needed;
				if (currentOffset >= current.length) {
					advanceChunk();
				}
				pos += needed;
				needed = 0;
			}
		}
		// Returns the clamped count actually skipped.
		return n;
	}

	/**
	 * Returns the total number of bytes added minus the number of bytes read or skipped.
	 */
	public synchronized int available() {
		return total - pos;
	}

	private void advanceChunk() {
		this.chunks.removeFirst();
		this.current = chunks.size() > 0 ? (byte[]) chunks.getFirst() : null;
		currentOffset = 0;
	}
}
