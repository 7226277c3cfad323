/*
 * Buffers one-line HTTP access records in memory and writes them to daily files. A lazily created
 * single instance reads its settings once in its constructor. log() formats a record and appends
 * it to the shared list under the instance lock. A LogTask on a Timer drains that list and writes
 * each record to the file named for its date. The timer exists only when access logging is on and
 * the configured directory exists, and log() also schedules an extra immediate flush once the list
 * reaches the threshold.
 */
package net.rim.ippp.http2;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.logging.at.AccessLogSink;

/**
 * This class is a buffered logger.
 * Records are buffered up and periodically written to a log file.
 * Config parameters are Logging.file.location and Logging.timer
 */
public class AccessLogger implements AccessLogSink {
    /**
     * Once this many records are buffered, log() schedules an immediate flush; addRecord caps the
     * list just above twice this value.
     */
    private static final int flushThreshold = 1000; // Maximum logged requests to keep in memory before dumping
    private static final String fileExtension = ".txt";

    /**
     * Used by LogTask on the timer thread to name files by day, so records from different days go
     * to different files.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Shared by all logging threads, which lock on it in log() because SimpleDateFormat is not
     * thread-safe.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss Z");

    private String logDirectory = null;
    private String mdsName = null;
    /**
     * True only when logging is on and the location is an existing directory; when false no timer
     * is made, so records just build up to the cap.
     */
    private boolean directoryReady = false;

    private Timer timer;
    private LinkedList records = new LinkedList(); // List of Record

    /**
     * Static references to the singleton.
     */
    private static AccessLogger instance = null;

    /**
     * Operational mode.
     */
    private static boolean accessLogging = false;
    private static boolean pinEnabled = false;

    /**
     * Private constructor.
     */
    private AccessLogger() {
        RimPublicProperties config = RimPublicProperties.getInstance();

        // These flags are static but set here, so they stay false until the first getInstance call
        // builds the instance.
        accessLogging = config.getBooleanProperty("Logging.access", false);
        pinEnabled = config.getBooleanProperty("Logging.access.pin", false);

        if (accessLogging) {
            mdsName = config.getProperty("MDSName");
            logDirectory = config.getProperty("Logging.file.location", "logs", true);
            if (logDirectory == null) {
                directoryReady = false;
            } else {
                directoryReady = new File(logDirectory).isDirectory();
            }
            if (directoryReady) {
                timer = new Timer();
                // First flush after 10 seconds, then every Logging.timer milliseconds, 30000 by
                // default; the value must parse as a long.
                timer.schedule(new LogTask(), 10000L, Long.parseLong(config.getProperty("Logging.timer", "30000")));
            }
        }
    }

    // This is the method used to obtained an instance of this class.
    public static AccessLogger getInstance() {
        if (instance == null) {
            instance = new AccessLogger();
        }
        return instance;
    }

    public void log(String pin, String method, String resource, int statusCode) {
        if (!accessLogging) {
            return;
        }
        Date dt = new Date();
        StringBuffer txt = new StringBuffer(100);
        // Example with the PIN column on and no PIN given: - [12:00:00 +0000] "GET /index.html"
        // 200
        if (pinEnabled) {
            // Add PIN + space
            if (pin == null || pin.length() == 0) {
                pin = "-";
            }
            txt.append(pin.toUpperCase());
            txt.append(' ');
        }
        txt.append('[');
        synchronized (timeFormat) { txt.append(timeFormat.format(dt)); }
        txt.append("] \"");
        txt.append(method);
        txt.append(' ');
        txt.append(resource);
        txt.append('\"');
        txt.append(' ');
        txt.append(statusCode);
        addRecord(new Record(dt, txt.toString()));
        // the timer only exists when the log directory is usable
        if (records.size() >= flushThreshold && timer != null) {
            // Schedules a one-off LogTask for now, on top of the periodic run; each log call at or
            // above the threshold adds another such task until a drain empties the list.
            timer.schedule(new LogTask(), dt);
        }
    }

    public void log(String pin, String method, URL source, int statusCode) {
        if (!accessLogging) {
            return;
        }
        log(pin, method, source.toString(), statusCode);
    }

    /**
     * This class is used by AccessLogger.log() to keep log records in memory.
     */
    public class Record {
        public Date date;
        public String text;

        public Record(Date date, String text) {
            this.date = date;
            this.text = text;
        }
    }

    /**
     * This class is used by AccessLogger to dump in-memory records to log files.
     */
    public class LogTask extends TimerTask {
        @Override
        public void run() {
            if (!isDirectoryReady(AccessLogger.this)) {
                // we have no place to write to.
                return;
            }
            try {
                // Takes every buffered record at once; records logged after this wait for the next
                // run.
                LinkedList recs = drainRecords();
                String currName = null;
                PrintWriter currWriter = null;
                for (Object obj : recs) {
                    Record record = (Record) obj;
                    String newName = fileNameFor(record.date);
                    // Records keep arrival order, so a new writer opens only when the day changes,
                    // for example once for a batch that crosses midnight.
                    if (!newName.equals(currName)) {
                        if (currWriter != null) {
                            currWriter.flush();
                            currWriter.close();
                        }
                        File logFile = new File(newName);
                        // Appends to an existing writable file for the same day; otherwise
                        // FileWriter creates or truncates it.
                        boolean append = logFile.exists() && logFile.canWrite();
                        currWriter = new PrintWriter(new FileWriter(logFile, append));
                        currName = newName;
                    }
                    currWriter.println(record.text);
                }
                // flush and close the last file
                if (currWriter != null) {
                    currWriter.flush();
                    currWriter.close();
                }
            } catch (Throwable t) {
                // Any failure ends this run, and the records already drained are not put back.
                t.printStackTrace();
            }
        }

        /**
         * Builds <logDirectory>/<yyyyMMdd>_<mdsName>_Access.txt from the record's date.
         */
        private String fileNameFor(Date dt) {
            StringBuffer name = new StringBuffer(32);
            name.append(logDirectory);
            name.append(File.separatorChar);
            name.append(dateFormat.format(dt));
            name.append('_');
            name.append(mdsName);
            name.append("_Access");
            name.append(fileExtension);
            return name.toString();
        }
    }

    // Synchronized methods to add or drain records

    private synchronized LinkedList drainRecords() {
        // Copy and clear run under the same lock as addRecord, so no record slips in between them,
        // and the writer then iterates its own list.
        LinkedList result = (LinkedList) records.clone();
        records.clear();
        return result;
    }

    private synchronized void addRecord(Record record) {
        // With more than 2000 records the oldest is dropped before adding, so the list holds at
        // most 2001.
        if (records.size() > flushThreshold * 2) {
            records.removeFirst();
        }
        records.add(record);
    }

    public static boolean isDirectoryReady(AccessLogger accessLogger) {
        return accessLogger.directoryReady;
    }

    public static LinkedList drainRecords(AccessLogger accessLogger) {
        return accessLogger.drainRecords();
    }

    public static String getLogDirectory(AccessLogger accessLogger) {
        return accessLogger.logDirectory;
    }

    public static SimpleDateFormat getDateFormat(AccessLogger accessLogger) {
        return accessLogger.dateFormat;
    }

    public static String getMdsName(AccessLogger accessLogger) {
        return accessLogger.mdsName;
    }
}
