package net.rim.utility.buffer;

/**
 * A partially read-only buffer in which after calling {@link #mark()},
 * all bytes read from {@link #main} are also written to {@link #copy}.
 * The values of {@link #remaining()} are equivalent to those of {@link #main}.
 */
@SuppressWarnings("resource")
class TeeBuffer extends AbstractReadableBuffer {
  
  private final ChunkedBuffer main = new ChunkedBuffer();
  /**
   * null means no mark is set; otherwise this holds every byte consumed since the mark.
   */
  private ExpandableBuffer copy;
  
  TeeBuffer(ByteSource first) {
    main.addFirst(first);
  }
  
  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#readInto(byte[], int, int)
   */
  @Override
  public void readInto(byte[] output, int offset, int length) {
    main.readInto(output, offset, length);
    if (copy != null) {
      // Bytes are recorded only after main succeeds, so a failed read records nothing.
      copy.write(output, offset, length);
    }
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#readByte()
   */
  @Override
  public byte readByte() {
    byte b = main.readByte();
    if (copy != null) {
      copy.writeByte(b);
    }
    return b;
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#remaining()
   */
  @Override
  public int remaining() {
    return main.remaining();
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#skip(int)
   */
  @Override
  public void skip(int numBytes) {
    if (copy != null) {
      // While marked, skipped bytes are copied rather than discarded, so reset can replay them.
      copy.transferFrom(main, numBytes);
    } else {
      main.skip(numBytes);
    }
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#mark()
   */
  @Override
  public MarkableByteSource mark() {
    // A new mark discards whatever an earlier mark recorded.
    copy = new ExpandableBuffer(BufferConfig.defaultChunkSize());
    return this;
  }
  
  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#reset()
   */
  @Override
  public MarkableByteSource reset() {
    if (copy != null && copy.size() > 0) {
      // Replayed bytes go in front of main so they are read next. A fresh copy keeps the mark
      // active, and nothing writes to the shared array afterwards.
      main.addFirst(copy.toBlock(false));
      copy = new ExpandableBuffer(BufferConfig.defaultChunkSize());
    }
    return this;
  }
  
  /* (non-Javadoc)
   * @see net.rim.utility.buffer.MarkableByteSource#clearMark()
   */
  @Override
  public MarkableByteSource clearMark() {
    this.copy = null;
    return this;
  }
}
