package net.rim.ippp.log;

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
import net.rim.ippp.logging2.LogConfigKeys;

/**
 *This class encapsulates a logging mechanism specifically for access logging.
 *It is set up to accept a friendlier &quot;rawer&quot; interface for entry
 *creation without requiring HTTP or any other typically unwieldy structure to 
 * contain the logged content.
 */
public class AccessLog implements LogConfigKeys {

    // the max number of entries before a forcible flush is triggered
    private static final int FLUSH_THRESHOLD = 1000;

    // file location related constants
    private static final String FILE_SUFFIX = ".txt";
    /**
     * The yyyyMMdd pattern gives one log file per calendar day, so the flush groups entries into
     * files by the day of their timestamp.
     */
    private SimpleDateFormat fileDateFormat;
    private SimpleDateFormat timeFormat;
    private String logDirectory;
    private String besName;
    private boolean directoryReady;

    // cached entries that can be lazily flushed
    private Timer timer;
    /**
     * Guarded by this instance's monitor through addEntry and drainEntries. It holds at most 2 *
     * FLUSH_THRESHOLD + 1 entries (2001).
     */
    private LinkedList entries;

    // internal logger instancing control
    private static AccessLog instance = null;

    // logging setting flags
    private static boolean accessLogging = false;
    private static boolean pinLogging = false;

    // Prevent construction except from internal factory method
    private AccessLog() {
        fileDateFormat = new SimpleDateFormat("yyyyMMdd");
        timeFormat = new SimpleDateFormat("HH:mm:ss Z");
        logDirectory = null;
        besName = null;
        directoryReady = false;
        entries = new LinkedList();

        // The flags are static but only loaded here. Until getInstance has run once, they stay
        // false.
        RimPublicProperties properties = RimPublicProperties.getInstance();

        accessLogging = properties.getBooleanProperty("Logging.access", false);
        pinLogging = properties.getBooleanProperty("Logging.access.pin", false);

        // With access logging off, there is no directory and no timer. log and logUrl then return
        // without queueing anything.
        if (accessLogging) {
            besName = properties.getProperty("BESName");
            logDirectory = properties.getProperty("Logging.file.location", "logs",
                                                  true);
            if (logDirectory == null) {
                directoryReady = false;
            } else {
                // If the directory is missing, no timer is created. log still queues entries, up
                // to addEntry's cap, but nothing writes them.
                directoryReady = new File(logDirectory).isDirectory();
            }

            if (directoryReady) {
                timer = new Timer();
                // This is the periodic flush: first after 10 s, then every Logging.timer ms (30000
                // by default). A non-numeric Logging.timer makes Long.parseLong throw out of the
                // constructor, and so out of getInstance.
                timer.schedule(new TimerTask() {
                    public void run() {
                        if (directoryReady) {
                            try {
                                // Entries are taken under the lock and written outside it, so
                                // callers of log are not held up by file I/O.
                                LinkedList batch = drainEntries();
                                Iterator iter = batch.iterator();
                                String previousPath = null;
                                String currentPath = null;
                                File f = null;
                                PrintWriter pw = null;
                                while (iter.hasNext()) {
                                    LogEntry entry = (LogEntry) iter.next();
                                    currentPath = getFilePath(entry.timestamp);
                                    // Entries keep arrival order. A new file is opened whenever
                                    // the day changes between consecutive entries, so a batch
                                    // spanning midnight goes into two files.
                                    if (!currentPath.equals(previousPath)) {
                                        if (pw != null) {
                                            pw.flush();
                                            pw.close();
                                        }
                                        f = new File(currentPath);
                                        // An existing writable file is appended to; otherwise
                                        // FileWriter creates or overwrites it.
                                        boolean append =
                                            f.exists() && f.canWrite();
                                        pw =
                                                new PrintWriter(new FileWriter(f,
                                                                               append));
                                        previousPath = currentPath;
                                    }
                                    pw.println(entry.line);
                                }
                                if (pw != null) {
                                    pw.flush();
                                    pw.close();
                                }
                            } catch (final Throwable t) {
                                // Any failure drops the rest of the drained batch. Those entries
                                // are not put back in the queue.
                                t.printStackTrace();
                            }
                        }
                    }

                    /**
                     * Determine the full file path for the given date. 
                     * 
                     * @param d The date of the entry.
                     * @return The absolute file path on the system for the 
                     *         provided date.
                     */
                    private String getFilePath(final Date d) {
                        // For example, logDirectory "logs" and besName "X" give
                        // logs/yyyyMMdd_X_Access.txt with the date filled in. A null besName is
                        // appended as the text "null".
                        StringBuffer result = new StringBuffer(32);
                        result.append(logDirectory);
                        result.append(File.separatorChar);
                        result.append(fileDateFormat.format(d));
                        result.append("_");
                        result.append(besName);
                        result.append("_");
                        result.append("Access");
                        result.append(FILE_SUFFIX);
                        return result.toString();
                    }
                }, 10000L, Long.parseLong(properties.getProperty("Logging.timer",
                                                                 "30000")));
            }
        }
    }

    /**
     * Created lazily on the first call. Construction also loads the logging flags and starts the
     * flush timer.
     */
    public static AccessLog getInstance() {
        if (instance == null) {
            instance = new AccessLog();
        }
        return instance;
    }

    /**
     * This takes formatting out of the equation and allows the log entry to
     * be taken as raw string data. This format is generally easier to use.
     * The pin may be null or empty, in which case it is labeled as "-" in
     * the log.
     * 
     * @param pin The pin data for the incoming request.
     * @param method The method type for the incoming request.
     * @param path The path of the request.
     * @param responseCode The response code of the request.
     */
    public void log(String pin, final String method, final String path,
                    final int responseCode) {
        // The line format is [PIN ][HH:mm:ss Z] "METHOD PATH" CODE, e.g. - [hh:mm:ss +0000] "GET
        // /a" 200. The PIN part appears only with pin logging on, uppercased, and "-" when null or
        // empty.
        if (accessLogging) {
            Date d = new Date();
            StringBuffer buf = new StringBuffer(100);
            if (pinLogging) {
                if (pin == null || pin.length() == 0) {
                    pin = "-";
                }
                buf.append(pin.toUpperCase());
                buf.append(' ');
            }
            buf.append('[');
            synchronized (timeFormat) {
                buf.append(timeFormat.format(d));
            }
            buf.append(']');
            buf.append(' ');
            buf.append('\"');
            buf.append(method);
            buf.append(' ');
            buf.append(path);
            buf.append('\"');
            buf.append(' ');
            buf.append(responseCode);
            addEntry(new LogEntry(this, d, buf.toString()));
            // Once 1000 entries are queued, a one-shot flush is scheduled for now. Every call
            // while the queue stays that size schedules another flush. Timer runs its tasks one at
            // a time on a single thread, so flushes never overlap.
            if (timer != null && entries.size() >= FLUSH_THRESHOLD) {
                timer.schedule(new TimerTask() {
                    public void run() {
                        if (directoryReady) {
                            try {
                                LinkedList batch = drainEntries();
                                Iterator iter = batch.iterator();
                                String previousPath = null;
                                String currentPath = null;
                                File f = null;
                                PrintWriter pw = null;
                                while (iter.hasNext()) {
                                    LogEntry entry = (LogEntry) iter.next();
                                    currentPath = getFilePath(entry.timestamp);
                                    if (!currentPath.equals(previousPath)) {
                                        if (pw != null) {
                                            pw.flush();
                                            pw.close();
                                        }
                                        f = new File(currentPath);
                                        boolean append =
                                            f.exists() && f.canWrite();
                                        pw =
                                                new PrintWriter(new FileWriter(f,
                                                                               append));
                                        previousPath = currentPath;
                                    }
                                    pw.println(entry.line);
                                }
                                if (pw != null) {
                                    pw.flush();
                                    pw.close();
                                }
                            } catch (final Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }

                    /**
                     * Determine the full file path for the given date. 
                     * 
                     * @param d The date of the entry.
                     * @return The absolute file path on the system for the 
                     *         provided date.
                     */
                    private String getFilePath(final Date d) {
                        StringBuffer result = new StringBuffer(32);
                        result.append(logDirectory);
                        result.append(File.separatorChar);
                        result.append(fileDateFormat.format(d));
                        result.append("_");
                        result.append(besName);
                        result.append("_");
                        result.append("Access");
                        result.append(FILE_SUFFIX);
                        return result.toString();
                    }
                }, d);
            }
        }
    }

    /**
     * Logs a request given as a URL. If a string of the URL is easier,
     * just call log instead.
     * 
     * @param pin The pin data for the incoming request.
     * @param method The method type for the incoming request.
     * @param url The URL of the request.
     * @param responseCode The response code of the request.
     */
    public void logUrl(final String pin, final String method, final URL url,
                       final int responseCode) {
        if (accessLogging) {
            // url is dereferenced only while access logging is on.
            log(pin, method, url.toString(), responseCode);
        }
    }

    private synchronized LinkedList drainEntries() {
        // Cloning and clearing under one lock hands each entry to exactly one flush.
        LinkedList batch = (LinkedList) entries.clone();
        entries.clear();
        return batch;
    }

    private synchronized void addEntry(final LogEntry entry) {
        // When flushes fall behind, the oldest entry is dropped. With 2001 queued, each add
        // removes one, and the size stays 2001.
        if (entries.size() > (2 * FLUSH_THRESHOLD)) {
            entries.removeFirst();
        }
        entries.add(entry);
    }
}
