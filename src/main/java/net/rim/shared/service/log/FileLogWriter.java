/*
 * Appends log lines to dated, numbered text files through one shared writer per log type and
 * dispatcher. log only queues lines in a static pending list. flush moves them into a write buffer
 * and picks the file: sequence 0001 on a day change, or the next free number when the current file
 * is too large or gone. For a new file it writes the top line, banner or formatter header, then
 * the lines and any footers, and closes the file again. If no file can be opened, the batch is
 * printed to the console.
 */
package net.rim.shared.service.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;

class FileLogWriter implements LogWriter {

    /**
     * Built once in the static block and shared by all instances. It both names new files and
     * recognises earlier ones when a folder is scanned.
     */
    private static String prefix; // [file prefix]HOST_MDSLOG_01_

    private static final String defaultSequence = "01";
    private static final String fileExtension = ".txt";

    /* A threshold for the maximum cached lines. The LogWriter will be flushed when this threshold has been reached */
    private static final int maxBufferedLines = 5000;

    /**
     * Only its first character is compared when buildFileName decides whether a trailing separator
     * is already present.
     */
    private static final String fileSeparator = System.getProperty("file.separator");

    /**
     * Date of the file in use, with a 1-based month; flush compares it with today to roll over to
     * a new day's file.
     */
    private int dayOfMonth;
    private int month;
    private int year;

    /**
     * Line inserted at the front of the first batch written to each new file.
     */
    private String topLine = null;

    /**
     * Suffix kept by appendTopLine until setTopLine provides a top line to merge it into.
     */
    private String topLineSuffix = null;

    /**
     * Static and compared by identity in getInstance, so a different dispatcher object always gets
     * a new writer.
     */
    private static AbstractLogger dispatcher;

    /**
     * Static queue filled by log under its own lock and drained by flush.
     */
    private static Vector pendingLines = new Vector();

    /**
     * Batch being written by the current flush; it is cleared in the finally block every time.
     */
    private static Vector writeBuffer = new Vector();

    private LogFormat formatter;

    // heavyweight object, accessed synchronizely
    private RandomAccessFile currentFile;

    /**
     * Set whenever buildFileName names a new file; cleared once a banner or formatter header has
     * been written.
     */
    private boolean headerPending = false;

    /**
     * Static; flush passes it to buildFileName as the folder path, and getInstance compares it
     * case-insensitively.
     */
    private static String logType;

    /**
     * Stays null until the first flush names a file.
     */
    private String fileName = null;

    private SimpleDateFormat dateFormat;

    private boolean dailyFolder;

    /**
     * Kept between calls, so a folder scan takes the maximum of the last used number and the
     * numbers found on disk.
     */
    private int fileSequence = 0;

    /**
     * Size limit in megabytes.
     */
    private int fileSizeLimit;

    private static FileLogWriter instance;

    static {

        // The system property MDSLog supplies the middle label of the prefix, defaulting to
        // "MDAT".
        String MDSLabel = System.getProperty("MDSLog");

        if (MDSLabel == null) {
            MDSLabel = "MDAT";
        }

        String localName;
        try {
            localName = InetAddress.getLocalHost().getHostName().toUpperCase();
        } catch (UnknownHostException e) {
            // When the host cannot be resolved the prefix starts with an underscore.
            localName = "";
        }

        StringBuilder log = new StringBuilder();

        log.append(localName);
        log.append('_');
        log.append(MDSLabel);

        log.append('_');
        log.append(defaultSequence);
        log.append('_');

        // A configured prefix is prepended to the generated one; it is empty by default.
        String filePrefix = RimPublicProperties.getInstance().getProperty(LoggingConfigKeys.filePrefixKey,"");

        if (filePrefix.length() > 0) {
            prefix = filePrefix + log.toString();
        } else {
            prefix = log.toString();
        }
    }

    /**
     * Replaces the shared instance whenever the log type differs (ignoring case) or the dispatcher
     * is a different object; otherwise the existing writer is returned.
     */
    public static FileLogWriter getInstance(AbstractLogger disp, String logType) {

        if (instance == null || !logType.equalsIgnoreCase(FileLogWriter.logType) || dispatcher != disp) {
            instance = new FileLogWriter(disp, logType);

        }
        return instance;
    }

    private FileLogWriter(AbstractLogger disp, String logType) {

        // With daily folders on, each day's files go into a yyyyMMdd subfolder.
        this.dailyFolder = "true".equalsIgnoreCase(System.getProperty("Logging.file.dailyfolder", "false"));

        FileLogWriter.logType = logType;

        FileLogWriter.dispatcher = disp;

        Calendar cal = Calendar.getInstance();

        this.dayOfMonth = cal.get(Calendar.DATE);
        // Calendar months are 0-based, so one is added here; flush does the same before comparing.
        this.month = cal.get(Calendar.MONTH) + 1;
        this.year = cal.get(Calendar.YEAR);

        this.dateFormat = new SimpleDateFormat("yyyyMMdd");

        // Limit in megabytes, 20 by default.
        this.fileSizeLimit = RimPublicProperties.getInstance().getIntProperty(LoggingConfigKeys.fileSizeKey, 20);

        this.init();
    }

    /**
     * The first argument is used as the folder path. With increaseSequence false, it scans that
     * folder for files with the shared prefix and .txt ending and takes one past the highest
     * number found.
     */
    private String buildFileName(String prefix, Calendar cal, boolean increaseSequence) {

        String logFolderPath;
        // Avoids doubling the separator when the folder already ends with one.
        if (prefix.charAt(prefix.length() - 1) == fileSeparator.charAt(0)) {
            logFolderPath = prefix;
        } else {
            logFolderPath = prefix + fileSeparator;
        }

        if (this.dailyFolder) {
            logFolderPath = logFolderPath + this.dateFormat.format(cal.getTime()) + fileSeparator;
        }

        // A new day restarts numbering at 1 without scanning.
        if (increaseSequence) {
        	fileSequence = 1;
        } else {
            // check for previous files
            String[] logFiles = (new File(logFolderPath)).list();

            for (int i = 0; i < logFiles.length; i++) {

                String logFile = logFiles[i];

                if (logFile.startsWith(FileLogWriter.prefix) && logFile.endsWith(fileExtension)) {

                    //Get the log number
                    String logNumber = logFile.substring(logFile.length() - 8, logFile.lastIndexOf(fileExtension));

                    try {
                    	int number = Integer.parseInt(logNumber);
                        fileSequence = Math.max(fileSequence, number);
                    } catch (NumberFormatException ex) {
                        // don't worry about this case
                        continue;
                    }
                }
            }

            // Highest found 7 gives 8; 9999 wraps round to 0.
            fileSequence = (fileSequence + 1) % 10000;
        }
        // Every new name means a new file, so the header must be written again.
        this.headerPending = true;

        StringBuilder result = new StringBuilder(logFolderPath);

        result.append(FileLogWriter.prefix);


        /* Add the date and fill out so the date is always of length 8  */
        result.append(this.dateFormat.format(cal.getTime()));


        result.append('_');

        String sequenceNumber = Integer.toString(fileSequence);

        // Left-pads the sequence to four digits, so 8 becomes "0008".
        for (int i = 0; i < 4 - sequenceNumber.length(); i++) {
        	result.append('0');
        }
        result.append(sequenceNumber);

        result.append(fileExtension);

        return result.toString();
    }

    private void init() {

        // Creates the log directories up front; a failure is only printed, so construction still
        // succeeds.
        try {
            IPProxyServiceApplication.createMissingDirectories(this.dailyFolder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setFormatter(LogFormat format) {
        formatter = format;
    }

   /* (non-Javadoc)
     * @see net.rim.shared.service.log.LogWriter#getFormatter()
     */
    @Override
    public LogFormat getFormatter() {
       return this.formatter;
    }

    /**
     * Buffers the line and flushes once more than maxBufferedLines lines are pending.
     */
    @Override
    public void log(String msg) {

        // The lock only guards the add; flush takes the same lock while draining.
        synchronized (pendingLines) {
            pendingLines.add(msg);
        }

        // check how large pending lines is and decide to flush if needed

        if (pendingLines.size() > maxBufferedLines) {
            try {
                flush();
            } catch (java.io.IOException ex) {
                System.out.println(ex.getMessage());
            }
        }
    }

    /**
     * Use this flush to clear the buffered lines, write header / footer if needed.
     */
    @Override
    public void flush() throws IOException {

        // only flush if needed
        if (pendingLines.isEmpty()) {
            // Nothing queued means no file is opened or named.
            return;
        }
        // Locking on this serializes whole flushes; the inner lock keeps log from adding while the
        // queue is moved and cleared.
        synchronized (this) {
            synchronized (pendingLines) {
            	writeBuffer.addAll(pendingLines);
            	pendingLines.clear();

            }

            try {

                int oldDate;
                int oldMonth;
                int oldYear;
                Calendar cal = Calendar.getInstance();

                boolean sameTimeSlot = true;
                oldDate = cal.get(Calendar.DATE);
                oldMonth = cal.get(Calendar.MONTH);
                oldYear = cal.get(Calendar.YEAR);

                // Any difference from the stored date, with the month made 1-based, counts as a
                // new day.
                if (oldDate != this.dayOfMonth || oldMonth + 1 != this.month || oldYear != this.year) {
                    sameTimeSlot = false;
                }

                // trigger new file creation
                if (sameTimeSlot) {
                    // check file size
                    if (this.fileName != null) {
                        File currentLogFile = new File(fileName);
                        if ((currentLogFile != null && currentLogFile.exists())) {
                            try {
                                // The limit is converted to bytes: 20 gives 20971520, and a longer
                                // file makes the scan pick the next number.
                                if (currentLogFile.length() > this.fileSizeLimit * 1024 * 1024) {
                                    fileName = buildFileName(FileLogWriter.logType, cal, false);
                                }
                            } catch (Exception ex) {
                                fileName = buildFileName(FileLogWriter.logType, cal, false);
                            }
                        } else {
                            // file might be somehow deleted/renamed
                            fileName = buildFileName(FileLogWriter.logType, cal, false);
                        }
                    } else {
                        fileName = buildFileName(FileLogWriter.logType, cal, false);
                    }
                } else {
                    // new file every day, reset sequence
                    fileName = buildFileName(FileLogWriter.logType, cal, true);
                    AbstractLogger.resetSequence();
                    closeFile();
                    try {
                        IPProxyServiceApplication.createMissingDirectories(this.dailyFolder);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The stored date moves to today so later flushes stay on the new file.
                    this.dayOfMonth = oldDate;
                    this.month = oldMonth + 1;
                    this.year = oldYear;
                }


                boolean found = false;

                while(!found) {
                    try {

                        // Mode "rw" creates the file if it does not exist.
                        currentFile = new RandomAccessFile(fileName, "rw");
                        found = (currentFile != null) ? true : false;

                    } catch(FileNotFoundException ex) {
                        // When the file still does not exist after the failure, the loop ends with
                        // no file open and the batch goes to the console.
                        if (!new File(fileName).exists()) {
                            break;
                        }
                        // The file exists but cannot be opened, so a rescan picks the next number
                        // and the loop retries.
                        fileName = buildFileName(FileLogWriter.logType, cal, false);
                    }
                }

                // The top line is only added for a new file, ahead of the queued lines.
                if (this.headerPending && this.topLine != null) {
                    writeBuffer.insertElementAt(this.topLine, 0);
                }
                // A non-empty banner counts as the header, so writeFormatted will not add the
                // formatter header after it.
                if (this.currentFile != null && this.headerPending && (AbstractLogger.banner != null && AbstractLogger.banner.length() > 0)){

                    	currentFile.write(AbstractLogger.banner.getBytes(utf8Name));
                    	this.headerPending = false;

                }

                // MdsLogFormatter output is written as is; other formatters get header and footer
                // handling.
                if (this.currentFile== null) {
                    printToConsole();

                } else if (this.formatter instanceof MdsLogFormatter) {

                    writeLines(currentFile);

                } else {
                    writeFormatted(currentFile);

                }

            } catch(Throwable ex) {
                // never interrupt service because of exception in log writer
                ex.printStackTrace();

            } finally {

                // Runs even after a failure, so the batch is dropped rather than written twice and
                // the file is closed after every flush.
                writeBuffer.clear();
                closeFile();
            }
        }
    }

    private void printToConsole() {
        // for diagnostics
        synchronized(writeBuffer) {
            for (int i = 0; i < writeBuffer.size(); i++) {

                System.out.print((String)writeBuffer.elementAt(i));

            }

        }
    }

    private void writeLines(RandomAccessFile file) throws java.io.IOException {

        // Moves to the end so lines are appended to an existing file.
        file.seek(file.length());

        synchronized(writeBuffer) {
            for (int i = 0; i < writeBuffer.size(); i++) {

            	file.write(((String)writeBuffer.elementAt(i)).getBytes(utf8Name));

            }
        }

    }

    private void writeFormatted(RandomAccessFile file) throws java.io.IOException {

        file.seek(file.length());

        // The formatter header goes only into a new file, and only if no banner was written for
        // it.
        if (formatter != null && formatter.buildHeader() != null && this.headerPending) {

            file.write(formatter.buildHeader().toString().getBytes(utf8Name));

            this.headerPending = false;

        }

        synchronized(writeBuffer) {
            for (int i = 0; i < writeBuffer.size(); i++) {

            	file.write(((String)writeBuffer.elementAt(i)).getBytes(utf8Name));

                // A line-based formatter gets a footer after every line; otherwise a single footer
                // follows the whole batch.
                if (formatter != null && formatter.isLineBased()) {

                    if ((formatter.buildFooter()) !=  null) {

                    	file.write(formatter.buildFooter().toString().getBytes(utf8Name));

                    }
                }
            }
        }
        if (formatter != null && !formatter.isLineBased()) {

            if (formatter.buildFooter() !=null) {

            	file.write(formatter.buildFooter().toString().getBytes(utf8Name));
            }
        }
    }

    private void closeFile() throws java.io.IOException {

        if (currentFile != null) {
            currentFile.close();
            // Nulling the field lets later checks see that no file is open.
            currentFile = null;
        }
    }

    @Override
    public void close() throws java.io.IOException {
        closeFile();
    }

    @Override
    public void setTopLine(String topLine) {

        // A suffix saved by appendTopLine before any top line existed is merged into the first top
        // line set; later calls replace the top line unchanged.
        if (this.topLine == null && this.topLineSuffix != null) {

            this.topLine = topLine;

            int insertionPosition = this.topLine.indexOf("IM_INFO_MESSAGE");
            // If "IM_INFO_MESSAGE" appears after the first character, the suffix goes before the
            // next ">": "<A IM_INFO_MESSAGE>" with suffix S becomes "<A IM_INFO_MESSAGE - S>".
            if(insertionPosition > 0) {
                int closeTag = this.topLine.indexOf(">", insertionPosition);

                if (closeTag > 0) {

                    this.topLine = this.topLine.substring(0, closeTag) + " - " + this.topLineSuffix + this.topLine.substring(closeTag);

                }
            } else {
                // Otherwise the suffix is appended to the end after " - ".
                this.topLine = this.topLine + " - " + topLineSuffix;
            }

        } else {

            this.topLine = topLine;
        }
    }

    @Override
    public void appendTopLine(String line) {

        if (this.topLine != null) {
            if(this.topLine.indexOf(line) < 0) {

                int insertionPosition = this.topLine.indexOf("IM_INFO_MESSAGE");
                if(insertionPosition < 0) {
                    int closeTag = this.topLine.indexOf(">", insertionPosition);

                    if (closeTag > 0) {

                        this.topLine = this.topLine.substring(0, closeTag) + " - " + this.topLineSuffix + this.topLine.substring(closeTag);

                    }

                }
            }
        } else {

            // With no top line yet, the line is kept as the suffix for the next setTopLine.
            this.topLineSuffix = line;
        }
    }

}
