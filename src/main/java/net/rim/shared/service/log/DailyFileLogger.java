/*
 * A LogWriter that buffers text in memory and writes it to a date-stamped file only when flush
 * runs. log, setTopLine and appendTopLine add to a static queue under its lock. flush moves the
 * queue into a static batch and starts a new path when the date changes. It renames a file grown
 * past the size limit to a numbered suffix and opens the file, trying numbered fallback names if
 * opening fails. It then writes the banner and the batch, and closes the file again. When the
 * writer is disabled or no file could be opened, the batch goes to standard output.
 */
package net.rim.shared.service.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;

class DailyFileLogger implements LogWriter {

    /**
     * fileMonth is stored 1-based (Calendar.MONTH + 1), so flush compares it with month + 1.
     */
    int fileDay;	//day when current log file opened
    int fileMonth;	//month when current log file opened
    int fileYear;	//year when current log file opened
    /**
     * Put at index 0 of the batch after each date or size rollover, so every new file starts with
     * it.
     */
    String topLine = null;
    /**
     * Text appended before any top line existed; setTopLine merges it into the first top line it
     * receives.
     */
    private String pendingTopLine = null;
    static AbstractLogger logger;

    /**
     * Next numeric suffix tried for a size rollover; reset on a date change and after each failed
     * open.
     */
    private static int count = 0;
    /**
     * Part of the fallback file name; starts again at 0 on each date change.
     */
    private static int fallbackIndex = 0;

    /**
     * Static, so all instances share one queue and one batch; the queue is guarded by its own
     * lock, and the batch is filled and cleared inside flush.
     */
    private static Vector queue = new Vector();
    private static Vector batch = new Vector();

    private LogFormat formatter;
    private RandomAccessFile logFile;

    boolean enabled = false;
    boolean headerPending = false;
    protected boolean bannerPending = false;
    protected static String logDir;
    protected static String fileName;
    protected static String currentPath;
    /**
     * Path of the last file flush tried to open, compared with the new dated path to decide
     * whether a rollover really changes files.
     */
    protected static String openedPath;
    protected SimpleDateFormat dateFormat;
    /**
     * Read from the Logging.file.dailyfolder system property, default false, and passed to
     * createMissingDirectories.
     */
    protected boolean dailyFolder = "true".equalsIgnoreCase(System.getProperty("Logging.file.dailyfolder", "false"));

    /**
     * Limit in megabytes: the default 20 means a file longer than 20 * 1024 * 1024 = 20971520
     * bytes is rolled over.
     */
    private int fileSize;

    private static DailyFileLogger instance;

    public static DailyFileLogger getInstance(AbstractLogger logger, String logDir, String fileName) {
        // The strings are compared by reference with !=, so an equal name held in a different
        // String object also builds a new instance.
        if (instance == null || DailyFileLogger.logDir != logDir || DailyFileLogger.logger != logger || DailyFileLogger.fileName != fileName) {
            instance = new DailyFileLogger(logger, logDir, fileName);
        }
        return instance;
    }

    private DailyFileLogger(AbstractLogger logger, String logDir, String fileName) {
        // logDir, logger and fileName are static, so this constructor changes them for every
        // instance.
        this.logDir = logDir;
        this.logger = logger;
        this.fileName = fileName;

        Calendar now = Calendar.getInstance();
        fileDay = now.get(Calendar.DATE);
        fileMonth = now.get(Calendar.MONTH) + 1;
        fileYear = now.get(Calendar.YEAR);

        dateFormat = new SimpleDateFormat("yyyyMMdd");
        currentPath = buildPath(this.logDir, this.fileName, now);
        openedPath = currentPath;
        enabled = true;
        headerPending = true;
        bannerPending = true;
        fileSize = RimPublicProperties.getInstance().getIntProperty("Logging.file.size", 20);
        init();
    }

    /**
     * For directory "logs" and prefix "app.log" this gives "logs" + separator +
     * "<yyyyMMdd>_app.log".
     */
    protected String buildPath(String log, String prefix, Calendar now) {
        return new StringBuilder(log).append(File.separator).
            append(dateFormat.format(now.getTime())).append('_').append(prefix).toString();
    }

    /**
     * Same as buildPath with the fallback index after the date, e.g. "<yyyyMMdd>_2_app.log" when
     * fallbackIndex is 2.
     */
    protected String buildFallbackPath(String log, String prefix, Calendar now) {
        return new StringBuilder(log).append(File.separator).
            append(dateFormat.format(now.getTime())).append('_').append(fallbackIndex).append('_').
            append(prefix).toString();
    }

    private void init() {
        try {
            // A failure is printed and construction still completes; opening the file later fails
            // over instead.
            IPProxyServiceApplication.createMissingDirectories(dailyFolder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setFormatter(LogFormat format) {
        formatter = format;
    }

    @Override
    public LogFormat getFormatter() {
        return formatter;
    }

    @Override
    public void log(String data) {
        // just store the data for later logging

        synchronized (queue) {
            // Only queues the text; nothing reaches the file until flush.
            queue.add(data);
        }
    }

    @Override
    public void flush() throws IOException {
        // if no new data has been written, don't flush

        if (queue.isEmpty()) {
            return;
        }

        // transfer queue data to local synchronized batch
        synchronized (queue) {
            // Moving the lines under the queue lock lets log calls made during the file I/O go
            // into the emptied queue for the next flush.
            batch.addAll(queue);
            queue.clear();
        }

        try {

            if (enabled) {
                Calendar now = Calendar.getInstance();
                int day = now.get(Calendar.DATE);
                int month = now.get(Calendar.MONTH);
                int year = now.get(Calendar.YEAR);

                // handle midnight rollover:  if date has changed, then
                // log must rollover to new file
                if (day != fileDay || month + 1 != fileMonth || year != fileYear) {
                    count = 0;
                    fallbackIndex = 0;
                    currentPath = buildPath(logDir, fileName, now);
                    // The current file is closed and the event sequence reset only when the new
                    // dated path really differs.
                    if (!currentPath.equals(openedPath)) {
                        bannerPending = true;
                        // close this file and reset the event sequence counter
                        AbstractLogger.resetSequence();
                        closeFile();
                        try {
                            IPProxyServiceApplication.createMissingDirectories(dailyFolder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // add the TopLine
                    if (topLine != null) {
                        batch.insertElementAt(topLine, 0);
                    }
                }

                // Every flush ends by closing the file in its finally block, so this block
                // normally reopens the file on each flush.
                if (logFile == null) {
                    // file wasn't rolled over, so it's possible that the
                    // file size has been reached

                    File logF = new File(currentPath);
                    if (logF != null && logF.length() > fileSize * 1024 * 1024) {
                        File nf = null;
                        boolean rename = false;
                        // Tries currentPath + ".0", ".1" and so on up to ".99"; count is static,
                        // so after a success the next rollover starts at the following suffix.
                        do {
                            nf = new File(currentPath + "." + count); // .0, .1, .2 etc.
                            count++;

                            if (logF.renameTo(nf)) {
                                bannerPending = true;
                                rename = true;
                            }

                            nf = null;

                        } while (!rename && count < 100);

                        // After 100 failed renames the exception is caught below, and the finally
                        // block drops this batch.
                        if (!rename) {
                            logF = null;
                            throw new IOException(SharedLogger.getResource("LOGFILE_CREATION_ERROR"));
                        }

                        if (topLine != null) {
                            batch.insertElementAt(topLine, 0);
                        }
                    }

                    // If there was any problem creating the logfile, failOver to
                    // look for a logfile using a numeric suffix to prevent
                    // new log data from being lost

                    boolean createdFile = false;
                    FileNotFoundException exception;

                    // Up to 10 open attempts from the current fallback index. Each failure moves
                    // to the next fallback name: with index 0, a failure retries
                    // "<yyyyMMdd>_1_app.log". If all 10 fail, logFile stays null and the batch is
                    // printed.
                    int fallbackStart = fallbackIndex;
                    do {
                        try {
                            logFile = new RandomAccessFile(currentPath, "rw");
                            createdFile = logFile != null;

                        } catch (FileNotFoundException ex) {
                            exception = ex;
                            exception.printStackTrace();
                            fallbackIndex++;
                            count = 0;
                            currentPath = buildFallbackPath(logDir, fileName, now);
                        }
                    } while (!createdFile && ((fallbackIndex - fallbackStart) < 10));

                    // The path and date are recorded even when opening failed, so the next flush
                    // does not see a date change and reuses the fallback path.
                    openedPath = currentPath;
                    fileDay = day;
                    fileMonth = month + 1;
                    fileYear = year;
                }

                // bannerPending stays true until a non-empty banner exists, so a banner set later
                // is still written once to this file.
                if (bannerPending && logFile != null) {
                    // write out the Log Banner first
                    if (AbstractLogger.banner != null && AbstractLogger.banner.length() > 0) {
                        logFile.write(AbstractLogger.banner.getBytes("UTF-8"));
                        bannerPending = false;
                    }
                }

                if (logFile == null) {
                    // problem in log file creation or reopening, output to standard out
                    printBatch();
                } else {

                    // Text from MdsLogFormatter is already complete; other formatters also get
                    // their header and footer written.
                    if (this.formatter instanceof MdsLogFormatter) {
                        writeBatch(logFile);
                    } else {
                        writeBatchWithFormatter(logFile);
                    }
                }
            } else {
                printBatch();
            }

        } catch (Throwable el) {
            el.printStackTrace();
        } finally {
            // Runs after success or failure, so the batch never carries over and no file handle
            // stays open between flushes.
            batch.clear();
            closeFile();
        }
    }

    private void printBatch() {
        for (int i = 0; i < batch.size(); i++) {
            System.out.print((String) batch.elementAt(i));
        }
    }

    private void writeBatch(RandomAccessFile logFile) throws IOException {
        // Moves to the end so that batch lines are appended to existing content.
        logFile.seek(logFile.length());
        for (int i = 0; i < batch.size(); i++) {
            logFile.write(((String) batch.elementAt(i)).getBytes("UTF-8"));
        }
    }

    private void writeBatchWithFormatter(RandomAccessFile logFile) throws IOException {
        logFile.seek(logFile.length());

        // headerPending is set only by the constructor, so the header is written once per
        // instance.
        if ((formatter != null) &&
                (formatter.buildHeader() != null) &&
                headerPending) {

            logFile.write(formatter.buildHeader().toString().getBytes("UTF-8"));
            headerPending = false;
        }

        for (int i = 0; i < batch.size(); i++) {
            logFile.write(((String) batch.elementAt(i)).getBytes("UTF-8"));

            // Line-based formatters get their footer after every entry; for other formatters it is
            // handled once after the loop.
            if ((formatter != null) &&
                    formatter.isLineBased() &&
                    (formatter.buildFooter() != null)) {

                logFile.write(formatter.buildFooter().toString().getBytes("UTF-8"));
            }
        }//for loop

        // A non-line-based footer is written only while bannerPending is still true, and writing
        // it clears that flag.
        if ((formatter != null) &&
                !formatter.isLineBased() &&
                (formatter.buildFooter() != null) && bannerPending) {

            logFile.write(formatter.buildFooter().toString().getBytes("UTF-8"));

            bannerPending = false;
        }
    }

    private void closeFile() throws IOException {
        if (logFile != null) {
            logFile.close();
            // Nulled so that the next flush knows to reopen the file.
            logFile = null;
        }
    }

    @Override
    public void close() throws IOException {
        closeFile();
    }

    @Override
    public void setTopLine(String newTopLine) {
        if (newTopLine != null) {
            // Merges text appended earlier into the first top line. For "<t>:<cwa>" with pending
            // "v2", "cwa>" is at index 5 and the last ">" at 8, giving "<t>:<cwa - v2>". Text
            // between "cwa>" and the last ">" is replaced. Without "cwa>" after index 0 the result
            // is line + " - v2".
            if ((topLine == null) && (pendingTopLine != null)) {
                topLine = newTopLine;
                // insert the appended information behind cwa>.
                // Otherwise, it will be appended behind the entire line.
                int startIndex = topLine.indexOf("cwa>");
                if (startIndex > 0) {
                    int lastIndex = topLine.lastIndexOf(">");
                    topLine = topLine.substring(0, startIndex) + "cwa - " + pendingTopLine + topLine.substring(lastIndex);
                } else {
                    topLine = topLine + " - " + pendingTopLine;
                }

            } else {
                topLine = newTopLine;
            }
        }
        //put the topLine into the appending queue
        if (topLine != null) {
            synchronized (queue) {
                // Inserted at the head of the queue, so the next flush writes it before lines
                // already waiting.
                queue.insertElementAt(topLine, 0);
            }
        }
    }

    @Override
    public void appendTopLine(String appendString) {
        // append the information behind the entire topLine
        if (topLine != null) {
            // Skips text the line already ends with, so repeating the same append does not grow
            // it: "T" plus "u" gives "T - u", and "u" again leaves it unchanged.
            if (!topLine.endsWith(appendString)) {
                topLine += " - " + appendString;
                //put to the appending queue
                synchronized (queue) {
                    queue.insertElementAt(topLine, 0);
                }
            }
        } else {
            // With no top line yet, the text is kept for setTopLine to merge; a later call
            // replaces an earlier one.
            pendingTopLine = appendString;
        }
    }
}
