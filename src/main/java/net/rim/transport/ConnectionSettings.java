/*
 * Mutable holder of per-connection tuning values and collaborators. Each field starts at its
 * public DEFAULT_ constant and changes only through plain setters that do no range checks.
 * SocketConnection2.start copies the read, write and connect timeouts and both buffer sizes out of
 * it, so changes made after start do not reach a running connection.
 */
package net.rim.transport;

import net.rim.transport2.Transport;

public class ConnectionSettings
{
  /**
   * Timeouts are in milliseconds: 3 s to connect, 110 s for a read or write wait, 5 s idle.
   */
  public static final long DEFAULT_CONNECT_TIMEOUT_MS = 3 * 1000L;
  public static final long DEFAULT_READ_TIMEOUT_MS = 110 * 1000L;
  public static final long DEFAULT_WRITE_TIMEOUT_MS = 110 * 1000L;
  public static final long DEFAULT_IDLE_TIMEOUT_MS = 5 * 1000L;
  /**
   * Byte capacities; SocketConnection2.start passes the buffer sizes to ByteBuffer.allocate, which
   * throws IllegalArgumentException for a negative value.
   */
  public static final int DEFAULT_READ_BUFFER_SIZE = 4096;
  public static final int DEFAULT_WRITE_BUFFER_SIZE = 4096;
  public static final int DEFAULT_MAX_PENDING = 2000;
  public static final int DEFAULT_MAX_REQUEST_SIZE = 1800;
  public static final int DEFAULT_POLL_INTERVAL_MS = 360;
  public static final int DEFAULT_MAX_CHUNK_SIZE = 192;
  public static final int DEFAULT_BATCH_SIZE = 1000;

  private long connectTimeout = DEFAULT_CONNECT_TIMEOUT_MS;
  private long readTimeout = DEFAULT_READ_TIMEOUT_MS;
  private long writeTimeout = DEFAULT_WRITE_TIMEOUT_MS;
  private long idleTimeout = DEFAULT_IDLE_TIMEOUT_MS;
  private int readBufferSize = DEFAULT_READ_BUFFER_SIZE;
  private int writeBufferSize = DEFAULT_WRITE_BUFFER_SIZE;
  private int maxPending = DEFAULT_MAX_PENDING;
  private int maxRequestSize = DEFAULT_MAX_REQUEST_SIZE;
  private int pollIntervalMillis = DEFAULT_POLL_INTERVAL_MS;
  private int maxChunkSize = DEFAULT_MAX_CHUNK_SIZE;
  private int batchSize = DEFAULT_BATCH_SIZE;
  /**
   * These collaborators have no defaults and stay null until their setters are called.
   */
  private ErrorHandler2 codec;
  private Contact handler;
  private Transport eventSink;

  public long getConnectTimeout()
  {
    return connectTimeout;
  }

  /**
   * Sets the value getConnectTimeout returns; a connection waits this long for OP_CONNECT before
   * trying another address.
   */
  public void setConnectionTimeout(long connectTimeout)
  {
    this.connectTimeout = connectTimeout;
  }

  public long getIdleTimeout()
  {
    return idleTimeout;
  }

  /**
   * SocketConnection2.start does not copy this value; that class keeps its own two-minute idle
   * limit for isStale.
   */
  public void setIdleTimeout(long timeout)
  {
    idleTimeout = timeout;
  }

  public long getReadTimeout()
  {
    return readTimeout;
  }

  /**
   * Zero or negative values are stored as given and reach the timeout scheduler unchanged once
   * start copies them.
   */
  public void setReadTimeout(long readTimeout)
  {
    this.readTimeout = readTimeout;
  }

  public long getWriteTimeout()
  {
    return writeTimeout;
  }

  public void setWriteTimeout(long writeTimeout)
  {
    this.writeTimeout = writeTimeout;
  }

  public int getReadBufferSize()
  {
    return readBufferSize;
  }

  public void setReadBufferSize(int readBufferSize)
  {
    this.readBufferSize = readBufferSize;
  }

  public int getWriteBufferSize()
  {
    return writeBufferSize;
  }

  public void setWriteBufferSize(int writeBufferSize)
  {
    this.writeBufferSize = writeBufferSize;
  }

  public int getMaxPending()
  {
    return maxPending;
  }

  public void setMaxPending(int maxPending)
  {
    this.maxPending = maxPending;
  }

  public int getMaxRequestSize()
  {
    return maxRequestSize;
  }

  public void setMaxRequestSize(int maxRequestSize)
  {
    this.maxRequestSize = maxRequestSize;
  }

  public int getPollIntervalMillis()
  {
    return pollIntervalMillis;
  }

  public void setPollIntervalMillis(int pollInterval)
  {
    this.pollIntervalMillis = pollInterval;
  }

  public ErrorHandler2 getCodec()
  {
    return codec;
  }

  public void setCodec(ErrorHandler2 codec) {
    this.codec = codec;
  }

  public Contact getHandler()
  {
    return handler;
  }

  public void setHandler(Contact handler) {
    this.handler = handler;
  }

  public Transport getEventSink()
  {
    return eventSink;
  }

  public void setEventSink(Transport eventSink) {
    this.eventSink = eventSink;
  }

  public int getMaxChunkSize() {
    return maxChunkSize;
  }

  public void setMaxChunkSize(int maxChunk)
  {
    this.maxChunkSize = maxChunk;
  }

  public int getBatchSize()
  {
    return batchSize;
  }

  public void setBatchSize(int batchSize)
  {
    this.batchSize = batchSize;
  }
}
