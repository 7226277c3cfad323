/*
 * Logs to one file named logName.logFormat inside logDirectory from a background thread. Every
 * constructor chains to the five-argument one, which picks an XML, HTML or text formatter from the
 * format string and fills the directory, name and format fields. startLogging then builds a
 * FileLogWriter from those fields and starts the thread. RotatingFileLogger reuses these fields
 * and adds a rotator.
 */
package net.rim.shared.service.log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * A class that extends the abstract LogWriterThread class and implements the Runnable
 * interface, contructing a thread that allows logging.
 * 
 */
class FileLogger extends LogWriterThread {
    // These would include the directory and the file name (sans extensions)
    protected String logDirectory;
    /**
     * With logDirectory these make the writer's file name; for example, name "debug" and format
     * "log" give "debug.log".
     */
    protected String logName;
    protected String logFormat;
    
    private FileWriter writer;

    /**
     * Constructor for setting up a FileLogger. 
     * Calls this(aConfigurationDirName, aFileName, "log", 4, aLevel)
     * @param aConfigurationDirName The configuration directory name.
     * @param aFileName The file name to include in the log.
     * @param aLevel The number of milliseconds that the thread should sleep.
     */
    FileLogger(final String aConfigurationDirName, final String aFileName, final int aLevel) 
        throws IOException {
        // Passes 4 as the level and aLevel as the interval, so the third argument here sets the
        // sleep time, not the level.
        this(aConfigurationDirName, aFileName, "log", 4, aLevel);
    }
    
    /**
     * Constructor for setting up a FileLogger. 
     * Calls this(aConfigurationDirName, aFileName, aFileFormat, 4, aInterval)
     * @param aConfigurationDirName The configuration directory name.
     * @param aFileName The file name to include in the log.
     * @param aFileFormat The format of the log file itself - this maps through to a specified
     * formatter: "XML" for xml based, "HTML" for html based, and text based otherwise.
     * @param aInterval The number of milliseconds that the thread should sleep.
     */
    FileLogger(final String aConfigurationDirName, final String aFileName, final String aFileFormat, final int aInterval) 
        throws IOException {
        // The level is fixed at 4 and aInterval is passed through.
        this(aConfigurationDirName, aFileName, aFileFormat, 4, aInterval);
    }
    
    /**
     * Constructor for setting up a FileLogger with the "debug" file name.
     * Calls this(aConfigurationDirName, "debug", "log", aLevel, aInterval)
     * @param aLevel Level to set for logging, use the static values from LogWriterThread.
     * @param aInterval The number of milliseconds that the thread should sleep
     * during each loop iteration.
     */
    FileLogger(final String aConfigurationDirName, final int aLevel, final int aInterval) 
        throws IOException {
        // Writes to debug.log in the given directory.
        this(aConfigurationDirName, "debug", "log", aLevel, aInterval);
    }
    
    /**
     * Constructor for setting up a FileLogger for a specified log level for the specified path.
     * Calls this(aConfigurationDirName, aFileName, "log", aLevel, aInterval)
     * @param aConfigurationDirName The configuration directory name.
     * @param aFileName The file name to include in the log.
     * @param aLevel Level to set for logging, use the static values from LogWriterThread.
     * @param aInterval The number of milliseconds that the thread should sleep
     * during each loop iteration.
     */
    FileLogger(final String aConfigurationDirName, final String aFileName, final int aLevel, final int aInterval) 
        throws IOException {
        // Same as the main constructor with the text-based "log" format.
        this(aConfigurationDirName, aFileName, "log", aLevel, aInterval);
    }
    
    /**
     * Constructor for setting up a FileLogger for a specified log level for the specified path. This 
     * constructor sets up two required data elements - the current level of logging, and the interval.
     * Valid values for level are the contants from 0->5, from LogWriterThread.
     * @param aConfigurationDirName The configuration directory name.
     * @param aFileName The file name to include in the log. This can include a guide to the relative path
     * you want it logged at.
     * @param aFileFormat The format of the log file itself - this maps through to a specified
     * formatter: "XML" for xml based, "HTML" for html based, and text based otherwise.
     * @param aLevel Level to set for logging, use the static values from LogWriterThread.
     * @param aInterval The number of milliseconds that the thread should sleep
     * during each loop iteration.
     */
    FileLogger(final String aConfigurationDirName, final String aFileName, 
            final String aFileFormat, final int aLevel, final int aInterval) 
        throws IOException {
        // The level goes to LogWriterThread; interval is the inherited per-loop sleep time.
        super(aLevel);
        interval = aInterval;
        // Only exact, case-sensitive "XML" or "HTML" select those formatters; "log" and any other
        // string give text output.
        if (aFileFormat.equals(LogFormatter.FORMAT_XML)) {
            formatter = new XmlLogFormatter();
            // The XML formatter works in the parent of the configuration directory.
            ((XmlLogFormatter)formatter).setDirectory(aConfigurationDirName+"\\..");
        } else if (aFileFormat.equals(LogFormatter.FORMAT_HTML)) {
            formatter = new HtmlLogFormatter();
        } else {
            formatter = new TextLogFormatter();
        }
        
        // A null directory falls back to the relative "logs" directory.
        if (aConfigurationDirName == null) {
            logDirectory = "logs";
        } else {
            logDirectory = aConfigurationDirName;
        }
        
        // A null name falls back to "debuglog".
        if (aFileName == null) {
            logName = "debuglog";
        } else {
            logName = aFileName;
        }
        
        if (aFileFormat == null) {
            logFormat = "log";
        } else {
            logFormat = aFileFormat;
        }
    }
    
    /**
     * Method to specify the method to start the log instance.
     * This method uses the directory and the log name and format to create a FileLogWriter.
     */
    @Override
    public void startLogging() {
        //if we aren't running yet, kick off a FileLogWriter on this thread
        if (!isRunning()) {
            thread = new Thread(this);
            // For example, directory "logs", name "debug" and format "HTML" give a FileLogWriter
            // for "debug.HTML" in "logs".
            logWriter = new FileLogWriter(logDirectory, 
                logName+"."+logFormat);
            running = true;
            // Started last, so run() sees the writer and the running flag already set.
            thread.start(); // start the new thread
        }
    }
}
