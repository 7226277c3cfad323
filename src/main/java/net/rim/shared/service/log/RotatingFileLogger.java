/*
 * Extends FileLogger with a LogRotator that starts beside the writer thread and is given this
 * logger and a limit on kept files. Every constructor chains to the five-argument one, which calls
 * the FileLogger constructor that fixes the level at 4, forces the "log" format and uses the last
 * argument as the interval. Output therefore always goes to logName.log in the given directory.
 * The rotator exists only after startLogging has run.
 */
package net.rim.shared.service.log;

import java.io.IOException;

/**
 * This class extends the FileLogger with a LogRotator that keeps a set number of logs in rotation.
 * 
 */
class RotatingFileLogger extends FileLogger {
    
    /**
     * 0 means no files are deleted, as the constructors describe; it is passed to the LogRotator
     * when logging starts.
     */
    private int rotationLimit;
    /**
     * Null until startLogging creates it.
     */
    private LogRotator rotator;
    
    /**
     * Constructor, creating a file logging thread by name configurationDirectory.
     * @param aMax The number of logs to keep; if 0, nothing is ever deleted,
     * and all files are kept in the directory.
     * @param aDirectory The configuration directory name.
     */
    RotatingFileLogger(final int aMax, final String aDirectory, 
        final String aFileName) throws IOException {
        // The trailing 4 becomes the FileLogger interval, not a level.
        this(aMax, aDirectory, aFileName, "log", 4);
    }
    
    /**
     * Sets up a log writer with a specified name. 
     * Calls this(aMax, aDirectory, aFileName, aFileFormat, 4)
     * @param aMax The number of logs to keep; if 0, nothing is ever deleted,
     * and all files are kept in the directory.
     * @param aDirectory The configuration directory name.
     * @param aFileName The file name to include in the log.
     * @param aFileFormat The format of the log file itself.
     */
    RotatingFileLogger(final int aMax, final String aDirectory, 
        final String aFileName, final String aFileFormat) throws IOException {
        this(aMax, aDirectory, aFileName, aFileFormat, 4);
    }
    
    /**
     * Sets up a log writer for the specified path.
     * Calls this(aMax, aDirectory, "log", "log", aLevel)
     * @param aMax The number of logs to keep; if 0, nothing is ever deleted,
     * and all files are kept in the directory.
     * @param aDirectory The configuration directory name.
     * @param aLevel Value passed on to the FileLogger.
     */
    RotatingFileLogger(final int aMax, final String aDirectory, final int aLevel) 
        throws IOException {
        // Uses "log" as the file name too, so output goes to log.log.
        this(aMax, aDirectory, "log", "log", aLevel);
    }
    
    /**
     * Sets up a log writer with a specified name. 
     * Calls this(aMax, aDirectory, aFileName, "log", aLevel)
     * @param aMax The number of logs to keep; if 0, nothing is ever deleted,
     * and all files are kept in the directory.
     * @param aFileName The file name to include in the log.
     * @param aLevel Value passed on to the FileLogger.
     */
    RotatingFileLogger(final int aMax, final String aDirectory, 
        final String aFileName, final int aLevel) throws IOException {
        this(aMax, aDirectory, aFileName, "log", aLevel);
    }
    
     /**
     * Sets up a log writer for the specified path. The log is always written with the
     * "log" format.
     * @param aMax The number of logs to keep; if 0, nothing is ever deleted,
     * and all files are kept in the directory.
     * @param aDirectory The configuration directory name.
     * @param aFileName The file name to include in the log.
     * @param aFileFormat The format of the log file itself; not used.
     * @param aLevel Value passed on to the FileLogger as its interval.
     */
    public RotatingFileLogger(final int aMax, final String aDirectory, 
        final String aFileName, final String aFileFormat, final int aLevel) 
        throws IOException {
        // aFileFormat is dropped; "log" is always passed on, and aLevel ends up as the interval.
        super(aDirectory, aFileName, "log", aLevel);
        rotationLimit = aMax;
    }
    
 
    /**
     * Kicks off a specific FileLogWriter with the specified name and path.
     */
    @Override
    public void startLogging() {
        if (!isRunning()) {
            thread = new Thread(this);
            logWriter = new FileLogWriter(logDirectory, 
                logName+"."+logFormat);
            // The rotator receives this logger and the limit current at start.
            rotator = new LogRotator(this, rotationLimit);
            running = true;
            // The rotator starts before the writer thread, and both start only after running is
            // set.
            rotator.start();
            thread.start();
        }
    }
    
    /** 
     *  Sets the number of logs to be kept
     */
    public void setRotationLimit(int limit) {
        // Changes only this field; it reaches a rotator only when startLogging creates one.
        rotationLimit = limit;
    }
    
    /** 
     *  Returns the number of logs to be kept.
     */
    public int getRotationLimit() {
        return rotationLimit;
    }
    
    
}
