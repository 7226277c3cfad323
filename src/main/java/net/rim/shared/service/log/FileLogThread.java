/*
 * Writes log output to files from its own thread, choosing a rolling or a simple file writer when
 * logging starts. The constructors only store the file name, kept-file count, rolling flag and
 * formatter; startLogging builds the writer from those fields and starts a thread that runs this
 * object. A second startLogging call while running does nothing.
 */
package net.rim.shared.service.log;

/**
 * This class extends the abstract LogWriterThread class and implements the Runnable
 * interface, contructing a thread that allows logging to file.
 * 
 */
class FileLogThread extends LogWriterThread {
	int maxFiles; //The number of logs to keep; if 0, nothing is
	  //ever deleted, and all files are kept in the directory.
	String fileName; //The name of the log file.
	/**
	 * Chooses RollingFileWriter when true and SimpleFileWriter when false; both receive fileName
	 * and maxFiles unchanged.
	 */
	boolean rolling; //A boolean for if the log should roll over or count up in time.
	
	/**
	 * Constructor for setting up a FillLogThread with the text formatter.
	 * @param aFileName The file name to include in the log.
	 * @param aMax The number of logs to keep; if 0, nothing is ever deleted,
	 * and all files are kept in the directory.
     * @param aLevel Execution level (Debug, Info, Error, etc.).
     * @param aRolling Set aRolling to false to not roll the logfile, meaning that the name is counted up 
     * in time.
	 */
	FileLogThread(final String aFileName, final int aMax, final int aLevel,
                                        final boolean aRolling) {
		this(aFileName, aMax,  aLevel, aRolling, new TextLogFormatter());
	}
	
	/**
	 * Constructor for setting up a FileLogThread using a LogFormatter.
	 * @param aFileName The file name to include in the log.
	 * @param aMax The number of logs to keep; if 0, nothing is ever deleted,
	 * and all files are kept in the directory.
     * @param aLevel Execution level (Debug, Info, Error, etc.).
     * @param aRolling Set to false to not roll the logfile, meaning that the name is counted up 
     * in time.
     * @param aFormatter The LogFormatter to use.
	 */
	FileLogThread(final String aFileName, final int aMax, final int aLevel,
                                        final boolean aRolling, final LogFormatter aFormatter) {
		super(aLevel);
		// Fixed at 1000 here, while the FileLogger constructors take the interval as an argument.
		interval = 1000;
		maxFiles = aMax;
		rolling = aRolling;
		fileName = aFileName;
		// A null formatter falls back to text output, the same formatter the four-argument
		// constructor passes in.
		if (aFormatter == null) {
            formatter = new TextLogFormatter();
        } else {
            formatter = aFormatter;
        } 
	}
	
	/**
	 * Method to specify the method to start the log instance.
	 * This method uses the fileName base, and rolling and maxFiles attributes.
	 */
	@Override
	public void startLogging() {
		//if we aren't running yet, kick off a file logWriter on this thread
		if (!isRunning()) {
			if (rolling) {
                logWriter = new RollingFileWriter(fileName, maxFiles);                          
			} else {
                logWriter = new SimpleFileWriter(fileName, maxFiles); 
            }
            // The writer and the running flag are both set before start(), so the new thread sees
            // them when it begins.
            running = true;
			thread = new Thread(this); // run this new thread
			thread.start(); // start the new thread
		}
	}
}
