/*
 * Writes startup messages and stack traces to a single log file whose path is fixed when the class
 * loads. getInstance lazily opens the file once, log calls write to it, and close ends it. After
 * close, or if the file could not be opened, log calls do nothing. delete removes the file at the
 * same path.
 */
package net.rim.application.ipproxyservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The InitializationLog writes initialization messages to a log file.
 */
public class InitializationLog {
    
    private static final String logFileName = "initialization.log";
    /**
     * Holds the directory, an optional yyyyMMdd subfolder and the file name. For example, with no
     * location property and no daily folder, the path is logs/initialization.log on a system whose
     * separator is a slash.
     */
    private static String logFilePath;
    
    private static InitializationLog instance = null;
    
    static {
        // Resolved once, at class load; later changes to the property have no effect. An empty
        // value is treated the same as an unset one.
        String logDir = System.getProperty(IPProxyServiceConstants.loggingFileLocationProperty);
        if (logDir == null || logDir.length() == 0) {
            logDir = "logs" + File.separator;
        } else {
            // A separator is appended only when missing, so a directory given with or without a
            // trailing separator yields the same path.
            if (logDir.charAt(logDir.length() - 1) == File.separatorChar) {
                // already ends with a separator
            } else {
                logDir += File.separator;
            }
        }
        // Only the exact string true enables the daily folder. The date is taken once, at class
        // load, not for each message.
        if ("true".equals(System.getProperty(IPProxyServiceConstants.loggingFileDailyFolderProperty))) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            logDir += formatter.format(Calendar.getInstance().getTime()) + File.separator;
        }
        logFilePath = logDir + logFileName;
    }

    public static InitializationLog getInstance () {
        if (instance == null) {
            instance = new InitializationLog();
        }
        return instance;
    }

    /**
     * Works on the computed path and needs no instance.
     */
    public static void delete () {
        File f = new File(logFilePath);
        if (f.exists()) {
            f.delete();
        }
    }

    private PrintStream printStream;

    private InitializationLog() {
        printStream = null;

        try {
            // FileOutputStream replaces any existing file and does not create missing directories.
            // If the path cannot be opened, the bare file name is tried in the working directory.
            printStream = new PrintStream(new FileOutputStream(logFilePath));
        } catch (FileNotFoundException e) {
            try {
                printStream = new PrintStream( new FileOutputStream(logFileName));
            } catch (FileNotFoundException e2) {
                // If both attempts fail, printStream stays null and the instance drops every
                // message.
                e2.printStackTrace();
            }
        }
    }

    public void close() {
        if (printStream != null) {
            printStream.close();
            // Clearing the stream turns later log calls into no-ops. getInstance keeps returning
            // this closed instance instead of opening a new one.
            printStream = null;
        }
    }

    public void log (String msg) {
        if (printStream != null) {
            printStream.println(msg);
        }
    }

    public void log (Throwable t) {
        if (printStream != null) {
            t.printStackTrace(printStream);
        }
    }
    
}
