/*
 * Builds FileBackedBuffer channels, backed by a new temporary file only when the capacity reports
 * it is not ready. Each buffer gets the size provider's available size as its minimum, the
 * capacity's size, a limit from getCapacity and an optional compact threshold.
 */
package net.rim.utility.buffer2;

import java.io.File;
import java.io.IOException;

public class TempFilePolicy extends SizeLimitedPolicy {

  private static final int MAX_CAPACITY = Integer.MAX_VALUE;
  private static final String DEFAULT_PREFIX = "imxfer";
  private static final String DEFAULT_SUFFIX = null;

  private String prefix = DEFAULT_PREFIX;
  /**
   * A null suffix makes File.createTempFile use ".tmp".
   */
  private String suffix = DEFAULT_SUFFIX;

  /**
   * Null until setLimit is called, and then passed to setCompactThreshold.
   */
  private Long limit;

  @Override
  public BufferChannel createBuffer(Capacity capacity) throws IOException {
    return createBuffer(capacity, null);
  }

  @Override
  public BufferChannel createBuffer(Capacity capacity, SizeProvider sizeProvider) throws IOException {
    if (capacity == null) {
      throw new IllegalArgumentException("XferSenderPolicy cannot be null");
    }

    // Without a size provider, the minimum is 0.
    int minCapacity = sizeProvider == null ? 0 : sizeProvider.availableSize();

    // A ready capacity gives a limit of 0, so no temp file is made. Otherwise the limit is
    // getCapacity(), which is Integer.MAX_VALUE unless changed.
    int capacityLimit = (capacity.isReady()) ? 0 : getCapacity();

    File tempFile = capacityLimit > 0 ? createTempFile() : null;

    FileBackedBuffer sender = new FileBackedBuffer(tempFile, minCapacity, capacity.size(), capacityLimit);
    if (limit != null) {
      sender.setCompactThreshold(limit);
    }
    return sender;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  public void setLimit(long limit) {
    this.limit = limit;
  }

  protected File createTempFile() throws IOException {
    return File.createTempFile(prefix, suffix);
  }

  @Override
  protected int computeCapacity() {
    return MAX_CAPACITY;
  }
}
