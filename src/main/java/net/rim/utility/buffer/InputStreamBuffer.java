package net.rim.utility.buffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import net.rim.utility.buffer2.BufferChannel;

/**
 * A {@link MarkableByteSource} based on an {@link InputStream}.
 * <p>
 * Where possible, methods beyond the basic {@link ByteSource} will block the calling thread
 * in order to read from the underlying {@link InputStream}.
 * The {@link #remaining()} method may block until bytes are buffered
 * or the underlying {@link InputStream} returns an EOF.
 */
@SuppressWarnings("resource")
public class InputStreamBuffer extends AbstractReadableBuffer {

  
  /**
   * StreamChunk reads this stream directly, so bytes it consumes never pass through chain.
   */
  final InputStream inStream;
  private final BufferChannel chain;
  /**
   * A value of -1 means no limit. Positive values are counted down by StreamChunk as bytes are
   * read or skipped.
   */
  long remainingLimit;
  /**
   * Set only by fillFromStream once read() returns -1. After that, fillBuffer throws on any
   * shortfall instead of reading.
   */
  private boolean eof;
  private boolean marked;

  /**
   * Construct with the given {@link InputStream}
   * and without a limit on the number of bytes read.
   * 
   * @param stream
   *            The {@link InputStream} to read from
   * @see #InputStreamBuffer(InputStream, int, long)
   */
  public InputStreamBuffer(InputStream stream, int bufSize) {
    // A limit of -1 disables the byte limit.
    this(stream, bufSize, -1);
  }

  /**
   * Construct with the given {@link InputStream} and a limit to the number of bytes read
   * 
   * @param inStream
   * @param bufSize
   *            The buffer size to use
   * @param remainingLimit A limit to the number of bytes read from the {@link InputStream}.
   *              A value of {@code -1} disables this limit.
   */
  public InputStreamBuffer(InputStream inStream, int bufSize, long remainingLimit) {
    if (bufSize < 0) {
      throw new IllegalArgumentException("Invalid argument: bufSize=" + bufSize); //$NON-NLS-1$
    }
    this.inStream = inStream;
    this.remainingLimit = remainingLimit;
    // chain.getSource() is the writable side and chain.getSink() the readable side; the names are
    // used as they stand throughout.
    chain = new net.rim.utility.buffer2.ExpandableBuffer(bufSize);
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#readInto(byte[], int, int)
   */
  @Override
  public void readInto(byte[] output, int offset, int length) {
    MarkableByteSource bufSrc = chain.getSink();
    while (length > 0) {
      // One fill may supply fewer than length bytes if the writable side has little room, so the
      // loop repeats until all are copied.
      fillBuffer(length);
      int n = Math.min(bufSrc.remaining(), length);
      bufSrc.readInto(output, offset, n);
      length -= n;
      offset += n;
    }
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#readByte()
   */
  @Override
  public byte readByte() {
    fillBuffer(1);
    return chain.getSink().readByte();
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#skip(int)
   */
  @Override
  public void skip(int numBytes) {
    MarkableByteSource bufSrc = chain.getSink();
    while (numBytes > 0) {
      fillBuffer(numBytes);
      int n = Math.min(bufSrc.remaining(), numBytes);
      bufSrc.skip(n);
      numBytes -= n;
    }

  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#remaining()
   */
  @Override
  public int remaining() {
    fillFromStream();
    int b = chain.getSink().remaining();
    // This adds the unread limit to the buffered count and clamps instead of overflowing. Example:
    // b=10 and a limit of 100 gives 110; a limit near Integer.MAX_VALUE gives Integer.MAX_VALUE.
    int a = remainingLimit == -1 ? b : remainingLimit < Integer.MAX_VALUE - b ? (int) (b + remainingLimit) : Integer.MAX_VALUE;
    return a;
  }

  /**
   * Marks the underlying {@link InputStream} at the current location if it supports marking,
   * otherwise defers to the superclass.
   */
  @Override
  public MarkableByteSource mark() {
    if (inStream.markSupported()) {
      inStream.mark(getLimit());
      marked = true;
      return this;
    }
    return super.mark();
  }

  /**
   * Clears the current mark.
   * 
   * @see #mark()
   */
  @Override
  public MarkableByteSource clearMark() {
    if (inStream.markSupported()) {
      marked = false;
      return this;
    }
    return super.clearMark();
  }

  /**
   * Returns to the mark if one was marked
   * using {@link #mark()} and not cleared with {@link #clearMark()}.
   * 
   * @see #mark()
   */
  @Override
  public MarkableByteSource reset() {
    if (inStream.markSupported()) {
      // Without a prior mark(), reset leaves the position unchanged.
      if (marked) {
        try {
          inStream.reset();
        } catch (IOException e) {
          throw new BufferException(e);
        }
      }
      return this;
    }
    return super.reset();
  }

  /**
   * Returns the original {@link InputStream} passed into the constructor.
   * Calling this method will not consume any bytes.
   */
  @Override
  public InputStream asInputStream() {
    return inStream;
  }

  /**
   * @return Whether the end of the source {@link InputStream} has occurred
   */
  public boolean isEof() {
    return eof;
  }

  /**
   * Makes sure that at least {@code min} bytes are available, reading them from the stream if needed.
   * 
   * @param min
   * @throws BufferException wrapping an {@link EOFException} if the underlying {@link InputStream} has reached the end
   */
  public void fillBuffer(int min) {
    // Enough bytes are already buffered, so nothing is read from the stream.
    if (chain.getSink().remaining() >= min) {
      return;
    } else if (eof) {
      throw new BufferException(new EOFException());
    }
    ByteSinkBuffer dest = chain.getSource();
    // At most the room left on the writable side is requested; callers loop when n is less than
    // min.
    int n = Math.min(min, dest.remaining());
    // The chunk reads inStream during the transfer, so a short stream surfaces here as
    // BufferException wrapping EOFException.
    dest.transferFrom(new StreamChunk(this, n), n);
  }

  /**
   * Reads from the {@link #inStream} into {@link #chain} until
   * {@link #chain} is no longer empty, or until {@link #chain} is full,
   * or until the end of the {@link #inStream} is reached.
   */
  public void fillFromStream() {
    if (eof) {
      return;
    }
    MarkableByteSource bufSrc = chain.getSink();
    ByteSinkBuffer dest = chain.getSource();
    
    try {
      
      int bytesRead = 0;
      int zeroBytes = 0;
      final byte[] tempBuf = new byte[1024];
      // Stops as soon as anything is readable, so remaining() waits for at most one successful
      // read.
      while (!eof && bufSrc.remaining() == 0 && dest.remaining() != 0) {
        int toRead = Math.min(dest.remaining(), tempBuf.length);
        // Capping the read at available() avoids waiting for more than the stream already holds.
        // When available() is 0, the full size is requested and read may block.
        int available = inStream.available();
        if (available > 0) {
          toRead = Math.min(available, toRead);
        }
        // A read of 0 bytes simply loops again.
        bytesRead = inStream.read(tempBuf, 0, toRead);
        if (bytesRead > 0) {
          dest.write(tempBuf, 0, bytesRead);
        } else if (bytesRead == -1) {
          eof = true;
          break;
        }
      }
    } catch (IOException e) {
      throw new BufferException(e);
    }
  }
  
  /**
   * Throws an {@link EOFException} if there are no more bytes to read
   * from the {@link InputStream}.
   * 
   * @throws EOFException If the end of the {@link InputStream} is reached
   */
  public void requireAvailable() throws EOFException {
    fillFromStream();
    // An empty chain here means the stream ended or there was no room to write.
    if (chain.getSink().remaining() == 0) {
      throw new EOFException();
    }

  }

}
