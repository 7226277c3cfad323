package net.rim.shared.service.log;

/**
 * The BufferedFileLogger class is an extension of the LoggerBase class
 * that logs to a single file of limited size, either through a buffered
 * or a simple log writer.
 *
 */
class BufferedFileLogger	extends LoggerBase
{
	//------------------------------------------------------------------------------------------------------------------------
	// Class members
	//------------------------------------------------------------------------------------------------------------------------
	int 	maxFileSize;  // max size for the log file

    String 	fileName;

	boolean	buffered;


	//------------------------------------------------------------------------------------------------------------------------
	// Class methods
	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * Constructor
	 */
	BufferedFileLogger(String baseName, int maxSize, int level, boolean buffered)
	{
		this(baseName, maxSize, level, buffered, new PlainLogFormat());
	}
	/**
	 * Constructor
	 */
	BufferedFileLogger(String baseName, int maxSize, int level, boolean buffered, LogFormat format)
	{
		super(level);
		// The delay is fixed at 1000 here, where FileLogger takes it from the caller.
		delay    = 1000;
		this.maxFileSize 	= maxSize;
		this.buffered		= buffered;

		// Establish filename
		this.fileName	= baseName;

		// Fall back to plain text when no format is given
		if ( format == null )
			logFormat    = new PlainLogFormat();
		else
			logFormat	= format;

	}

	/**
	 * The start method creates the writer and starts the logging thread
	 */
	@Override
	public void	start()
	{
		// If the logging thread is already started, do nothing
		if ( isAlive() )
			return;

		// buffered picks the writer. Both writers get fileName exactly as given, with no directory
		// or extension added, and the same size limit.
		if ( buffered )
		{
			writer  = new BufferedLogWriter(fileName, maxFileSize);
		}
		else
			writer  = new SimpleLogWriter(fileName, maxFileSize);

		// running is set before the thread starts, so the new thread sees the logger as running
		// from its first step.
		running  = true;
		thread  = new Thread(this);

		thread.start();
	}
}
