package net.rim.shared.service.log;

import java.io.IOException;

/**
 * This <code>Target</code> sends events to a logger and rotates the
 * log file through a <code>LogRotator</code>.
 *   
 */
class FileRemoteLogTarget extends AbstractFileLogTarget {
   
   private int maxSize;
   private LogRotator rotator;
   
   /**
    * Build a FileRemoteLogTarget with the log group "log" and a cache of 4.
    *
    * @param  maxSize  the size of the log file before rollover
    * @param  pathname the path to log file
    * @param  filename the name of the log file
    *
    * @throws IOException if log target could not be constructed
    */
   FileRemoteLogTarget(int maxSize, String pathname, String filename) throws IOException {
      this(maxSize, pathname, filename, "log", 4);
   }

   /**
    * Build a FileRemoteLogTarget with the file name "log" and the log group "mds".
    *
    * @param  maxSize  the size of the log file before rollover
    * @param  pathname the path to log file
    * @param  cache    the cache size
    *
    * @throws IOException if log target could not be constructed
    */
   FileRemoteLogTarget(int maxSize, String pathname, int cache) throws IOException {
      this(maxSize, pathname, "log", "mds", cache);
   }
   
   
   /**
    * Build a FileRemoteLogTarget with the log group "mds".
    *
    * @param  maxSize  the size of the log file before rollover
    * @param  pathname the path to log file
    * @param  filename the name of the log file
    * @param  cache    the cache size
    *
    * @throws IOException if log target could not be constructed
    */
   FileRemoteLogTarget(int maxSize, String pathname, String filename, int cache) throws IOException {
      this(maxSize, pathname, filename, "mds", cache);
   }
   
   /**
    * Build a FileRemoteLogTarget with a cache of 4.
    *
    * @param  maxSize   the size of the log file before rollover
    * @param  pathname  the path to log file
    * @param  filename  the name of the log file
    * @param  groupname the log group
    *
    * @throws IOException if log target could not be constructed
    */
   FileRemoteLogTarget(int maxSize, String pathname, String filename, String groupname) throws IOException {
      this(maxSize, pathname, filename, groupname, 4);
   }

   public FileRemoteLogTarget(int maxSize, String pathname, String filename, String groupname, int cache) throws IOException {
      super(pathname, filename, groupname, cache);
      this.maxSize = maxSize;
   }

   public void startTarget() {
      if (!isRunning()) {
         // The thread is created first but started last, after the logger and rotator are ready.
         thread = new Thread(this, "FileRemoteLogTarget");
         // The BES logger is chosen only when the MDSMode system property is exactly "BES"; an
         // unset property selects the default logger.
         if ("BES".equals(System.getProperty("MDSMode"))) { // Run in BES
            logger = BesLogger.getInstance(this, pathname);
         } else { // otherwise use the default logger
            // The file name joins filename and groupname with a dot, for example "log" and "mds"
            // give "log.mds".
            logger = DefaultLogger.getInstance(this, pathname, filename+ "." + groupname);
         }
         
         // The rotator receives maxSize as it stands when the target starts.
         rotator = new LogRotator(this, maxSize);
         // Order here: running is set, then the rotator is initialized, and only then the writer
         // thread starts.
         running = true;
         rotator.initialize();
         thread.start();
      }
   }

  /**
   * @param maxSize the new maxSize.
   */
  public void setMaxSize(int maxSize) {
    // Only the stored field changes; a rotator already built by startTarget was given the earlier
    // int value.
    this.maxSize = maxSize;
  }

  /**
   * @return Returns the maxSize.
   */
  public int getMaxSize() {
    return maxSize;
  }
}
