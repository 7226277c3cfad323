package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.service.log.LogConstants;

/**
 * Implementation of the access logger, used to log HTTP accesses.
 */
@SuppressWarnings({"OverlyComplexInnerClass", "com.rim.vsdk.Size"})
public class AccessLogger implements LogConstants {
  // Reaching this size in log() schedules an immediate flush; addRecord drops the oldest record
  // once the queue exceeds twice this, so it holds at most 2001 records.
  private static final int QUEUE_SIZE = 1000;
  private static final String EXTENSION = ".txt";

  @SuppressWarnings({"com.rim.vsdk.WrongTimeZone"})
  private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
  private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss Z");

  private String saveDirectory = null;
  private String mdsInstanceName = null;
  private boolean isAvailable = false;
  private Timer timer;

  // Guarded by this: addRecord and getCopyOfRecords are the synchronized methods that change it.
  private LinkedList records = new LinkedList();

  private static AccessLogger instance = null;

  private static boolean isLogging = false;
  private static boolean isLoggingPIN = false;

  /**
   * Private construction
   */
  private AccessLogger() {
    RimPublicProperties properties = RimPublicProperties.getInstance();

    // These flags are static but set here, so logging stays off until the first getInstance call.
    isLogging = properties.getBooleanProperty("Logging.access", false);
    isLoggingPIN = properties.getBooleanProperty("Logging.access.pin", false);

    if (isLogging) {
      mdsInstanceName = properties.getProperty("BESName");
      saveDirectory = properties.getProperty("Logging.file.location", "logs", true);
      if (saveDirectory == null) {
        isAvailable = false;
      } else {
        // Without an existing directory no timer is created, so queued records are trimmed by
        // addRecord but never written.
        isAvailable = (new File(saveDirectory)).isDirectory();
      }

      if (isAvailable) {
        timer = new Timer();
        // The first flush runs after 10 seconds, then every Logging.timer milliseconds (default
        // 30000); a non-numeric value makes this constructor throw NumberFormatException.
        timer.schedule(new LogTask(),
          10000, Long.parseLong(properties.getProperty("Logging.timer", "30000")));
      }
    }
  }

  /**
   * Returns the singleton instance.
   */
  public static AccessLogger getInstance() {
    if (instance == null) {
      instance = new AccessLogger();
    }
    return instance;
  }

  /**
   * Logs the given access.
   */
  public void log(String thePin, String theAccessMethod, String theAccessTarget, int theHTTPResponseCode) {
    if (isLogging) {
      Date now = new Date();
      StringBuffer message = new StringBuffer(100);

      // Line shape: "PIN [HH:mm:ss Z] \"METHOD target\" code"; an empty or null PIN becomes "-",
      // and the PIN is uppercased.
      if (isLoggingPIN) {
        // Add the PIN
        if ((thePin == null) || (thePin.length() == 0)) {
          thePin = "-";
        }
        message.append(thePin.toUpperCase());
        message.append(' ');
      }

      // Add date / time
      message.append('[');
      synchronized (timeFormatter) { message.append(timeFormatter.format(now)); }
      message.append("] ");

      // Add the access method and target
      message.append('\"');
      message.append(theAccessMethod);
      message.append(' ');
      message.append(theAccessTarget);
      message.append('\"');
      message.append(' ');

      // Add the HTTP Response Code
      message.append(theHTTPResponseCode);

      addRecord(new Record(now, message.toString()));

      // The timer only exists when the log directory is available
      if (records.size() >= QUEUE_SIZE && timer != null) {
        // One-shot task that drains the queue as soon as the timer thread is free, ahead of the
        // periodic run.
        timer.schedule(new LogTask(), now);
      }
    }
  }

  /**
   * Logs the given access.
   */
  public void log(String thePin, String theAccessMethod, URL theAccessTarget, int theHTTPResponseCode) {
    if (isLogging) {
      log(thePin, theAccessMethod, theAccessTarget.toString(), theHTTPResponseCode);
    }
  }

  /**
   * Clones the records.
   * @return a clone of the current list of records
   */
  private synchronized LinkedList getCopyOfRecords() {
    // Copy and clear happen under one lock, so a record added concurrently is neither lost nor
    // written twice.
    LinkedList list = (LinkedList) records.clone();
    records.clear();
    return list;
  }

  /**
   * Quick inner class implementation for records that contain the actual log message data and the timestamp.
   */
  @SuppressWarnings({"com.rim.vsdk.BatchDeclarations"})
  public class Record {
    public Date timestamp;
    public String line;

    public Record(Date theTimestamp, String theLine) {
      timestamp = theTimestamp;
      line = theLine;
    }
  }

  /**
   * Adds a single record to the list thread safe.
   * @param theRecord to add to the list.
   */
  private synchronized void addRecord(Record theRecord) {
    // Clear head if we have to much data in the queue
    if (records.size() > QUEUE_SIZE * 2) {
      records.removeFirst();
    }

    // Add the new record to the queue
    records.add(theRecord);
  }

  /**
   * Task class that write all elements to the file engine and comsumes all records.
   */
  public class LogTask extends TimerTask {
    @Override
    public void run() {
      if (isAvailable) {
        try {
          LinkedList list = getCopyOfRecords();
          String fileName = null;
          String nextFileName = null;
          PrintWriter writer = null;
          for (Iterator i = list.iterator(); i.hasNext();) {
            Record record = (Record) i.next();
            nextFileName = getFileName(record.timestamp);
            // A new file is opened whenever a record's day differs from the previous record's day,
            // so one batch can span two daily files.
            if (!nextFileName.equals(fileName)) {
              if (writer != null) {
                writer.flush();
                writer.close();
              }
              File file = new File(nextFileName);
              boolean append = false;
              // An existing writable file is appended to; otherwise FileWriter starts the file
              // from empty.
              if (file.exists() && file.canWrite()) {
                append = true;
              }
              writer = new PrintWriter(new FileWriter(file, append));
              fileName = nextFileName;
            }
            writer.println(record.line);
          }

          if (writer != null) {
            writer.flush();
            writer.close();
          }
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
    }

    /**
     * Returns the filename to use for a date stamp.
     * @param theDate for the file name
     * @return the name to use
     */
    private String getFileName(Date theDate) {
      StringBuffer name = new StringBuffer(32);

      name.append(saveDirectory);
      name.append(File.separatorChar);

      // The result is saveDirectory/yyyyMMdd_<BESName>_Access.txt, one file per day per instance.
      name.append(dateFormatter.format(theDate));
      name.append('_');
      name.append(mdsInstanceName);
      name.append('_');
      name.append("Access");
      name.append(EXTENSION);

      return name.toString();
    }
  }

}
