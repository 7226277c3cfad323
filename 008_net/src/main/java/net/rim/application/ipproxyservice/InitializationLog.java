package net.rim.application.ipproxyservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes startup messages to one file. Every output call is a no-op when no file could be opened.
 */
public class InitializationLog
{
    /*
     * The default name of the log file.
     */
    private static final String DEFAULT_FILE_NAME = "initialization.log";
    /*
     * The full path of the log file.
     */
    private static String logFilePath;
    /*
     * The handle of this class
     */
    private static InitializationLog instance = null;
    /*
     * The stream to log data
     */
    private PrintStream printStream = null;


    /*
     * Static initialization to get the path of the log file.
     */
    static {
        // Read as a system property, not from the application properties. If unset, a relative
        // "logs" folder is used; a value without a trailing separator gets one appended.
        String fileLoc = System.getProperty(IPProxyServiceConstants.loggingFileLocation);
        
        if (fileLoc == null) {
            fileLoc = "logs" + File.separator;
        } else if (fileLoc.charAt(fileLoc.length()-1) != File.separatorChar) {
            fileLoc = fileLoc + File.separator;
        }

        // With the daily folder on, the file goes into a subfolder named by the current date, as
        // in logs/<yyyyMMdd>/initialization.log.
        if ("true".equals(System.getProperty(IPProxyServiceConstants.loggingFileDailyFolder))) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            fileLoc = fileLoc + dateFormat.format(calendar.getTime()) + File.separator;
        }
        
        logFilePath = fileLoc + DEFAULT_FILE_NAME;
    }
    
    /*
     * Get the handle of this class.
     */
    public static InitializationLog getInstance() {
        if (instance == null) {
            instance = new InitializationLog();
        }
        return instance;
    }

    /*
     * Delete the existing log file.
     */
    public static void delete() {
        File file = new File(logFilePath);
        if (file.exists()) {
            // Only the configured path is deleted; a fallback file in the working directory is
            // left in place.
            file.delete();
        }
    }
    
    /*
     * Open the configured log file, falling back to the working directory.
     */
    private InitializationLog() {
        try {
            // FileOutputStream does not create missing folders, so a missing log or daily folder
            // leads to the fallback file.
            printStream = new PrintStream(new FileOutputStream(logFilePath));
        } catch (FileNotFoundException e) {
            // Fall back to the default file below.
        }
        if (printStream == null) {
            try {
                printStream = new PrintStream(new FileOutputStream(DEFAULT_FILE_NAME));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The instance stays cached after close, so later log calls through getInstance are dropped.
     */
    public void close() {
        if (printStream != null) {
            printStream.close();
            printStream = null;
        }
    }

    public void log(String message) {
        if (printStream != null) {
            printStream.println(message);
        }
    }
    
    public void log(Throwable throwable) {
        if (printStream != null) {
            throwable.printStackTrace(printStream);
        }
    }
}
