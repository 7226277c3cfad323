package net.rim.utility.buffer;

import java.nio.ByteOrder;

/**
 * Configuration options shared by several classes in the package.
 * This includes the following:
 * <ul>
 * <li>{@link #isEnabled()}</li>
 * <li>{@link #defaultChunkSize()}</li>
 * <li>{@link #BYTE_ORDER}</li>
 * </ul>
 */
public class BufferConfig {
  
  /**
   * The byte order
   */
  public static final ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;
  
  /**
   * Constant, so isEnabled() always returns true.
   */
  private static final boolean ENABLED = true;
  
  /**
   * The default size of each chunk.
   * @see #defaultChunkSize()
   */
  private static final int DEFAULT_CHUNK_SIZE;
  
  static {
    // The default chunk size is 4096 bytes.
    int bs = 4096;
    DEFAULT_CHUNK_SIZE = bs;
  }
  
  /**
   * Whether the library is enabled
   */
  public static boolean isEnabled() {
    return ENABLED;
  }

  /**
   * The default chunk size
   * @see #DEFAULT_CHUNK_SIZE
   * @see #clampChunkSize(int)
   */
  public static int defaultChunkSize() {
    return DEFAULT_CHUNK_SIZE;
  }
  
  /**
   * Limits the given chunk size to at most {@link #defaultChunkSize()}
   */
  public static int clampChunkSize(int chunkSize) {
    // Example: 10000 becomes 4096; smaller values, including 0 or negatives, pass through
    // unchanged.
    return Math.min(DEFAULT_CHUNK_SIZE, chunkSize);
  }
}
