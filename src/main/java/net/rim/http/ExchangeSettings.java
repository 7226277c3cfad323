package net.rim.http;

/**
 * Connection and request tuning values. No setter checks its range, so zero or negative values are
 * stored exactly as given.
 */
public class ExchangeSettings extends TransportConfig {

   /** Default amount of time that a connection can remain idle.          */
   public static final long DEFAULT_IDLE_TIMEOUT    = 120 * 1000;
   public static final int  DEFAULT_MAX_CONNECTIONS = 10;
   public static final int  DEFAULT_CONNECT_RETRIES = 3;
   /** Default amount of time that a request can remain open. */
   public static final long DEFAULT_REQUEST_TIMEOUT = 5 * 60 * 1000;
   public static final int  DEFAULT_MAX_REQUESTS    = 60;
   public static final int  DEFAULT_PIPELINE_DEPTH  = 8;
   /** Default amount of time to wait for a read operation to take place */
   public static final long DEFAULT_READ_TIMEOUT    = 120 * 1000;

   /**
    * 32768 bytes is 32 KiB, and the read and write buffers use the same default.
    */
   private static final int DEFAULT_READ_BUFFER_SIZE  = 32768;
   private static final int DEFAULT_WRITE_BUFFER_SIZE = 32768;
   /**
    * This is the count of request resends used by getEffectiveRetries. It is separate from
    * DEFAULT_CONNECT_RETRIES.
    */
   private static final int DEFAULT_RETRIES           = 1;
   /**
    * The default equals DEFAULT_PIPELINE_DEPTH, but the two values are stored and set
    * independently.
    */
   private static final int DEFAULT_WINDOW_SIZE       = 8;

   private long idleTimeout;
   private int maxConnections;
   private int connectRetries;
   private long requestTimeout;
   private int maxRequests;
   private int pipelineDepth;
   private long readTimeout;
   /**
    * A plain int with no synchronization, stored as written. Counting active connections is left
    * to the callers.
    */
   private int activeCount;
   private boolean retriesDisabled;
   private boolean pipeliningEnabled;
   private int readBufferSize;
   private int writeBufferSize;
   private int windowSize;
   private int retries;

   /** No active connections. */
   public static final int NO_ACTIVE = 0;

   /**
    * Every field starts at its default, with pipelining and retry-disabling off. The timeout
    * defaults are int products widened to long: 120 * 1000 = 120,000 and 5 * 60 * 1000 = 300,000.
    * A product past Integer.MAX_VALUE would overflow before the widening.
    */
   public ExchangeSettings() {
      idleTimeout = DEFAULT_IDLE_TIMEOUT;
      maxConnections = DEFAULT_MAX_CONNECTIONS;
      connectRetries = DEFAULT_CONNECT_RETRIES;
      requestTimeout = DEFAULT_REQUEST_TIMEOUT;
      maxRequests = DEFAULT_MAX_REQUESTS;
      pipelineDepth = DEFAULT_PIPELINE_DEPTH;
      readTimeout = DEFAULT_READ_TIMEOUT;
      activeCount = NO_ACTIVE;

      retriesDisabled = false;
      pipeliningEnabled = false;
      readBufferSize = DEFAULT_READ_BUFFER_SIZE;
      writeBufferSize = DEFAULT_WRITE_BUFFER_SIZE;
      windowSize = DEFAULT_WINDOW_SIZE;
      retries = DEFAULT_RETRIES;
   }

   /**
    * Amount of time that a connection can remain idle (no transactions).
    * 
    * @return the idle timeout.
    */
   public long getIdleTimeout() {
      return idleTimeout;
   }

   /**
    * Amount of time that a connection can remain idle (no transactions).
    * 
    * @param fTimeout the idle timeout.
    */
   public void setIdleTimeout(final long fTimeout) {
      idleTimeout = fTimeout;
   }

   /**
    * Maximum number of active connections per host.
    * 
    * @return the maximum number of active connections per host.
    */
   public int getMaxConnections() {
      return maxConnections;
   }

   /**
    * Maximum number of active connections per host.
    * 
    * @param fMax the maximum number of active connections per host.
    */
   public void setMaxConnections(final int fMax) {
      maxConnections = fMax;
   }

   /**
    * Number of times we'll retry on a connection failure before giving up.
    * 
    * @return the number of retries.
    */
   public int getConnectRetries() {
      return connectRetries;
   }

   /**
    * Number of times we'll retry on a connection failure before giving up.
    * 
    * @param fRetries the number of retries.
    */
   public void setConnectRetries(final int fRetries) {
      connectRetries = fRetries;
   }

   /**
    * Amount of time allowed for a request.
    * 
    * @return the request timeout.
    */
   public long getRequestTimeout() {
      return requestTimeout;
   }

   /**
    * Amount of time allowed for a request.
    * 
    * @param fTimeout the request timeout.
    */
   public void setRequestTimeout(final long fTimeout) {
      requestTimeout = fTimeout;
   }

   /**
    * Maximum number of requests per connection.
    * 
    * @return the maximum number of requests.
    */
   public int getMaxRequests() {
      return maxRequests;
   }

   /**
    * Maximum number of requests per connection.
    * 
    * @param fMax the max request count.
    */
   public void setMaxRequests(final int fMax) {
      maxRequests = fMax;

   }

   /**
    * Number of requests that we'll send out before waiting for the last one to be received.
    * 
    * @return the pipeline depth.
    */
   public int getPipelineDepth() {
      return pipelineDepth;
   }

   /**
    * Number of requests that we'll send out before waiting for the last one to be received.
    * 
    * @param fDepth the pipeline depth.
    */
   public void setPipelineDepth(final int fDepth) {
      pipelineDepth = fDepth;
   }

   /**
    * Amount of time to wait for a read operation to take place.
    * 
    * @return the read timeout, in milliseconds.
    */
   public long getReadTimeout() {
      return readTimeout;
   }

   /**
    * Amount of time to wait for a read operation to take place.
    * 
    * @param fTimeout the read timeout, in milliseconds.
    */
   public void setReadTimeout(final long fTimeout) {
      readTimeout = fTimeout;
   }
   
   /**
    * Flag indicating if resend behavior should be used.
    *
    * @return <CODE>true</CODE> if resend behavior is disabled.      
    */
   public boolean isRetriesDisabled() {
      return retriesDisabled;
   }

   /**
    * Method for disabling resend behavior.
    *
    * @param fRetries <CODE>true</CODE> to disable resend behavior.  
    */
   public void setRetriesDisabled(final boolean fRetries) {
      retriesDisabled = fRetries;
   }

   /**
    * Gets whether the request pipelining switch is enabled or disabled.
    * 
    * @return <CODE>true</CODE> if pipelined requests should be used.
    */
   public boolean isPipeliningEnabled() {
      return pipeliningEnabled;
   }

   /**
    * Enables or disables request pipelining on the connector.
    * 
    * @param fPipelining enabled <CODE>true</CODE> or disabled <CODE>false</CODE> request pipelines.
    */
   public void setPipeliningEnabled(final boolean fPipelining) {
      pipeliningEnabled = fPipelining;
   }

   /**
    * Gets the size in bytes of the read buffer.
    * 
    * @return the size in bytes of the read buffer.
    */
   public int getReadBufferSize() {
      return readBufferSize;
   }

   /**
    * Sets the size in bytes of the read buffer.
    * 
    * @param fReadBufferSize the size in bytes of the read buffer.
    */
   public void setReadBufferSize(final int fReadBufferSize) {
      this.readBufferSize = fReadBufferSize;
   }

   /**
    * Gets the size in bytes of the write buffer.
    * 
    * @return the size in bytes of the write buffer.
    */
   public int getWriteBufferSize() {
      return writeBufferSize;
   }

   /**
    * Sets the size in bytes of the write buffer.
    * 
    * @param fWriteBufferSize the size in bytes of the write buffer.
    */
   public void setWriteBufferSize(final int fWriteBufferSize) {
      this.writeBufferSize = fWriteBufferSize;
   }

   /**
    * Gets the sliding window size.
    * 
    * @return the sliding window size.
    */
   public int getWindowSize() {
      return windowSize;
   }

   /**
    * Sets the sliding window size.
    * 
    * @param fWindowSize the sliding window size.
    */
   public void setWindowSize(final int fWindowSize) {
      this.windowSize = fWindowSize;
   }

   /**
    * Number of times a failed request is resent.
    * 
    * @return the effective retries, according to the retry flag.
    */
   public int getEffectiveRetries() {
      // The disable flag masks the count without clearing it. For example, with retries 3 and the
      // flag set this returns 0, and after clearing the flag it returns 3 again.
      if (retriesDisabled) {
         return 0;
      }
      return retries;
   }

   /**
    * Number of times a failed request is resent.
    * 
    * @param fRetries the number of retries.
    */
   public void setRetries(final int fRetries) {
      retries = fRetries;
   }

   /**
    * Number of currently active connections.
    * 
    * @return the number of active connections.
    */
   public int getActiveCount() {
      return activeCount;
   }

   /**
    * Number of currently active connections.
    * 
    * @param fActiveCount the new number of active connections.
    */
   public void setActiveCount(final int fActiveCount) {
      this.activeCount = fActiveCount;
   }

}
