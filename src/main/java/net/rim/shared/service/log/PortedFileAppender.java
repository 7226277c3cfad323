/*
 * A file log target that also runs a ServerThread on a configured port. The short constructors
 * fill in defaults: file name "log", username "log" or "mds", and app id 4. start chooses the sink
 * according to MDSMode.isBES, starts the server, schedules this object for periodic flushing and
 * marks it running.
 */
package net.rim.shared.service.log;

import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.utility.scheduling.Scheduler;

class PortedFileAppender
  extends FileLogTarget
{
  private int port;
  private ServerThread server;
  
  PortedFileAppender(int port, String dirName, String fileName)
  {
    this(port, dirName, fileName, "log", 4);
  }
  
  PortedFileAppender(int port, String dirName, String fileName, String username)
  {
    this(port, dirName, fileName, username, 4);
  }
  
  PortedFileAppender(int port, String dirName, int appNameID)
  {
    this(port, dirName, "log", "mds", appNameID);
  }
  
  PortedFileAppender(int port, String dirName, String appName, int appNameID)
  {
    this(port, dirName, appName, "mds", appNameID);
  }
  
  public PortedFileAppender(int port, String dirName, String fileName, String username, int appNameID)
  {
    super(dirName, fileName, username, appNameID);
    this.port = port;
  }
  
  @Override
  public void start()
  {
    // This guard stops a repeated start from opening a second sink, server or flush schedule.
    if (!isRunning())
    {
      if (MDSMode.isBES()) {
        sink = BesAccessLogWriter.create(this, directory);
      } else {
        sink = RollingFileLogSink.getInstance(this, directory, fileName + "." + fileExtension);
      }
      server = new ServerThread(this, port);
      server.start();
      // The first flush runs one interval after start, and later flushes follow at that same fixed
      // delay.
      flushTask = Scheduler.getExecutor().scheduleWithFixedDelay(this, flushIntervalMillis, flushIntervalMillis, TimeUnit.MILLISECONDS);
      running = true;
    }
  }
  
  /**
   * Changing the port here does not move a server that is already running; the new value is used
   * only by the next start.
   */
  public void setPort(int port)
  {
    this.port = port;
  }
  
  public int getPort()
  {
    return port;
  }
}
