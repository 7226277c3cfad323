/*
 * Buffers one text row per PIN access event in memory and writes the rows to daily files on a
 * background timer. The private constructor reads the properties once to decide whether logging is
 * on, the row format (CSV or XML), the target directory and the flush interval. Each log call
 * formats a row stamped with the current time and queues it. Each LogTask run takes the queued
 * batch and appends every row to a file named from that row's date. Reaching the queue threshold
 * also schedules an extra one-off flush.
 */
package net.rim.shared.service.log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * This class enables PIN access logging.
 */
public class PinAccessLogger implements LogConstants {

    /**
     * Reaching this count schedules an immediate extra flush; addRecord drops the oldest row once
     * the list holds more than twice this many (2000).
     */
    private static final int QUEUE_SIZE = 1000; // number of Records
    private static final String EXTENSION = ".csv"; // extension
    private static final String EXTENSIONXML = ".xml"; // extension

    /**
     * Used for the XML date attribute and also for the day part of each file name, so rows are
     * split into one file per calendar day.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");

    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");

    private SimpleDateFormat allFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String saveDirectory = null;

    private String mdsInstanceName = null;

    /**
     * True only when logging is enabled and the configured path is an existing directory; it gates
     * both creating the timer and writing to disk.
     */
    private boolean isAvailable = false;

    private Timer timer; // background scheduler

    private LinkedList records = new LinkedList(); // of Records

    private static PinAccessLogger instance = null;

    private static boolean isLogging = false;

    private static boolean isXML = false;

    private PinAccessLogger() {

        RimPublicProperties properties = RimPublicProperties.getInstance();

        isLogging = properties.getBooleanProperty("Logging.access", false);
        isXML = properties.getBooleanProperty("Logging.access.xml", false);
        // When access logging is off, the constructor returns before reading the directory, so
        // timer stays null and isAvailable stays false.
        if (!isLogging)
            return;
        mdsInstanceName = properties.getProperty("BESName");
        saveDirectory = properties.getProperty("Logging.file.location", "logs", true);

        if (saveDirectory == null) {
            isAvailable = false;
        } else {
            File file = new File(saveDirectory);
            // A path that does not exist, or that names a regular file, disables writing. Rows may
            // still be queued, but nothing flushes them.
            isAvailable = file.isDirectory();
        }

        if (isAvailable) {
            timer = new Timer();
            // The period is Logging.timer in milliseconds (default 30000). A non-numeric value
            // makes parseLong throw out of the constructor.
            timer.schedule(new LogTask(), 10000, // first run after 10 seconds
                    Long.parseLong(properties.getProperty("Logging.timer", "30000")));
        }
    }

    /**
     * Gets the <code>PinAccessLogger</code> instance.
     * 
     * @return a <code>PinAccessLogger</code> object
     */
    public static PinAccessLogger getInstance() {
        if (instance == null) {
            instance = new PinAccessLogger();
        }
        return instance;
    }

    /**
     * Logs the record.
     * 
     * @param status
     *            the record status
     * @param pin
     *            the PIN
     * @param level
     *            the log level
     * @param version
     *            client version
     */
    public synchronized void log(final String status, final String pin, final String level,
            final char version) {
        if (isLogging) {

            Date date = new Date();
            StringBuffer buffer = new StringBuffer(100);

            // XML rows are one empty element named by the level. They hold the PIN, epoch millis,
            // date, time and the version char's numeric code (for example 'A' gives 65). The
            // status is not written.
            if (isXML) {
                buffer.append("<"); //$NON-NLS-1$
                buffer.append(level);
                buffer.append(" pin=\""); //$NON-NLS-1$
                buffer.append((pin == null || pin.length() == 0) ? "-" : escapeXml(pin.toUpperCase()));
                buffer.append("\" ms=\""); //$NON-NLS-1$
                buffer.append(date.getTime());
                buffer.append("\" date=\""); //$NON-NLS-1$
                buffer.append(dateFormatter.format(date));
                buffer.append("\" time=\""); //$NON-NLS-1$
                buffer.append(timeFormatter.format(date));
                buffer.append("\" clientVersion=\""); //$NON-NLS-1$
                buffer.append((int) version);
                buffer.append("\"/>"); //$NON-NLS-1$
            } else {
                // CSV columns: epoch millis, full date-time, upper-cased PIN or "-", status or
                // "-", level, version code.
                buffer.append(date.getTime());
                buffer.append(',');
                buffer.append(allFormatter.format(date));
                buffer.append(',');
                buffer.append((pin == null || pin.length() == 0) ? "-" : pin.toUpperCase());
                buffer.append(',');
                buffer.append((status == null || status.length() == 0) ? "-" : status);
                buffer.append(',');
                buffer.append(level);
                buffer.append(',');
                buffer.append((int) version);
            }

            Record record = new Record(date, buffer.toString());
            addRecord(record);

            // The one-off task is scheduled for the record's own time, which has already passed,
            // so it runs as soon as the timer thread is free. The periodic task keeps running.
            if (records.size() >= QUEUE_SIZE && timer != null) {
                timer.schedule(new LogTask(), date);
            }
        }
    }

    /**
     * Logs the record.
     * 
     * @param status
     *            the record status
     * @param pin
     *            the PIN
     * @param level
     *            the log level
     */
    public synchronized void log(final String status, final String pin, final String level) {
        if (isLogging) {

            Date date = new Date();
            StringBuffer buffer = new StringBuffer(100);

            // Same as the other overload, except that XML rows have no clientVersion attribute.
            if (isXML) {
                buffer.append("<"); //$NON-NLS-1$
                buffer.append(level);
                buffer.append(" pin=\""); //$NON-NLS-1$
                buffer.append((pin == null || pin.length() == 0) ? "-" : escapeXml(pin.toUpperCase()));
                buffer.append("\" ms=\""); //$NON-NLS-1$
                buffer.append(date.getTime());
                buffer.append("\" date=\""); //$NON-NLS-1$
                buffer.append(dateFormatter.format(date));
                buffer.append("\" time=\""); //$NON-NLS-1$
                buffer.append(timeFormatter.format(date));
                buffer.append("\"/>"); //$NON-NLS-1$
            } else {
                // These CSV rows have four columns, with no leading millis and no trailing
                // version. Rows from the two overloads in the same file therefore differ in shape.
                buffer.append(allFormatter.format(date));
                buffer.append(',');
                buffer.append((pin == null || pin.length() == 0) ? "-" : pin.toUpperCase());
                buffer.append(',');
                buffer.append((status == null || status.length() == 0) ? "-" : status);
                buffer.append(',');
                buffer.append(level);
            }

            Record record = new Record(date, buffer.toString());
            addRecord(record);

            if (records.size() >= QUEUE_SIZE && timer != null) {
                timer.schedule(new LogTask(), date);
            }
        }
    }

    /**
     * Replaces XML special characters with their entity references.
     */
    private static String escapeXml(String text) {
        // The extra 16 chars leave room for the entity replacements, each of which grows one char
        // into four to six.
        StringBuffer out = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&apos;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Gets a copy of the records and clears the list.
     * 
     * @return the list of records
     */
    private synchronized LinkedList getCopyOfRecords() {
        // Copying and clearing under the lock keeps log callers blocked only for the copy. LogTask
        // then writes the copy without holding the lock.
        LinkedList list = (LinkedList) records.clone();
        records.clear();
        return list;
    }

    /**
     * Adds the record to the records list.
     * 
     * @param record
     *            a <code>Record</code> object
     */
    private synchronized void addRecord(final Record record) {
        // safety check
        if (records.size() > 2 * QUEUE_SIZE) {
            // The check runs before the add, so the list never holds more than 2001 rows.
            records.removeFirst();
        }
        records.add(record);
    }

    /**
     * A runnable task to be scheduled to write the records to disk.
     */
    public class LogTask extends TimerTask {

        /**
         * Writes the data to disk
         */
        public void run() {

            // When the directory was unavailable at construction, a run does nothing, and queued
            // rows stay in memory subject to the 2000-row cap.
            if (isAvailable) {

                PrintWriter writer = null;

                try {
                    LinkedList list = getCopyOfRecords();

                    String currentPath = null;

                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Record entry = (Record) iterator.next();
                        // A writer is reopened only when the target file changes. For example, a
                        // batch that spans midnight closes the first day's file and opens the
                        // next.
                        String location = getFileName(entry.timestamp);
                        if (!location.equals(currentPath)) {
                            if (writer != null) {
                                writer.flush();
                                writer.close();
                            }
                            File file = new File(location);
                            // An existing writable file is appended to. Otherwise FileWriter opens
                            // in overwrite mode, creating the file or truncating one that exists
                            // but reports not writable.
                            boolean append = (file.exists() && file.canWrite());
                            writer = new PrintWriter(new FileWriter(file, append));
                            currentPath = location;
                        }

                        writer.println(entry.line);
                    }

                    if (writer != null) {
                        writer.flush();
                        writer.close();
                    }

                } catch (Throwable ex) {
                    // The batch was already removed from the queue, so rows not yet written when
                    // the failure happened are lost. Only the open writer is closed.
                    ex.printStackTrace();
                    if (writer != null) {
                        writer.flush();
                        writer.close();
                    }
                }
            }
        }

        /**
         * Gets a file name, based on the date from the logging record, the mds instance name,
         * and the extension.
         * 
         * @param date
         *            the record date
         * @return file name
         */
        private String getFileName(Date date) {
            StringBuffer buffer = new StringBuffer(32);
            buffer.append(saveDirectory);
            buffer.append(File.separatorChar);
            // The resulting path is <directory>/<yyyyMMdd>_<BESName>_PIN.csv, or .xml when XML
            // output is on.
            buffer.append(dateFormatter.format(date));
            buffer.append('_');
            buffer.append(mdsInstanceName);
            buffer.append("_PIN");
            if (isXML) {
                buffer.append(EXTENSIONXML);
            } else {
                buffer.append(EXTENSION);
            }
            return buffer.toString();
        }
    }

    /**
     * The record data.
     */
    public class Record {
        /**
         * The timestamp selects the daily file. The line is the fully formatted row, written
         * unchanged.
         */
        public Date timestamp;

        public String line;

        /**
         * Constructs a new <code>Record</code> object.
         * 
         * @param timestamp
         *            the timestamp
         * @param line
         *            the data line
         */
        public Record(Date timestamp, String line) {
            this.timestamp = timestamp;
            this.line = line;
        }
    }
}
