package net.rim.shared.service.log;

import java.io.IOException;

/**
 * The TimedFileLogger class is the same as FileLogger
 * but it is driven by a worker running at a fixed interval.
 *
 */
class TimedFileLogger extends FileLogger
{
	//------------------------------------------------------------------------------------------------------------------------
	// Class members
	//------------------------------------------------------------------------------------------------------------------------
	private int				interval;
	/**
	 * Created in start(), which passes it the interval held at that moment.
	 */
	private LogWorker		worker;

	/**
	 * Constructor
	 * @param interval        timer interval
	 * @param directory  	  directory to write logs to
	 * @param baseName        how the file will be named
	 */
	TimedFileLogger(int interval, String directory, String baseName) throws IOException
	{
		this(interval, directory, baseName, LOG_FORMAT );
	}

	/**
	 * Constructor
	 * @param interval        timer interval
	 * @param directory  	  directory to write logs to
	 * @param baseName        how the file will be named
	 * @param format          what format the file will be
	 */
	TimedFileLogger(int interval, String directory, String baseName, String format) throws IOException
	{
		// With no level given, level 4 is passed on.
		this(interval, directory, baseName, format, 4);
	}

	/**
	 * Constructor
	 * @param interval        timer interval
	 * @param directory  	  directory to write logs to
	 * @param level            logging level
	 */
	TimedFileLogger(int interval, String directory, int level) throws IOException
	{
		// With no base name given, the file is named "log" plus the extension, e.g. log.log in the
		// given directory.
		this(interval, directory, "log", LOG_FORMAT, level);
	}

	/**
	 * Constructor
	 * @param interval        timer interval
	 * @param directory   	  directory to write the logs to
	 * @param baseName        how the file will be named
	 * @param level           logging level
	 */
	TimedFileLogger(int interval, String directory, String baseName, int level) throws IOException
	{
		this(interval, directory, baseName, LOG_FORMAT, level);
	}

	/**
	 * Constructor
	 * @param interval        timer interval
	 * @param directory       directory to write logs to
	 * @param baseName        how the file will be named
	 * @param format          what format the file will be
	 * @param level           logging level
	 */
	public TimedFileLogger(int interval, String directory, String baseName, String format, int level) throws IOException
	{
		super(directory, baseName, format, level);
		this.interval = interval;
	}

	/**
	 * The start method starts this logger and its timed worker
	 */
	@Override
	public void	start()
	{
		// If the logging thread is already started, do nothing
		if ( isAlive() )
			return;
		thread  = new Thread(this);

		// The writer is made on each start, after the alive check, never in the constructor.
		writer  = new LogFileWriter(directory, baseName + "." + format);

		// create worker and start running
		worker = new LogWorker(this, interval);
		// running is set before the worker timer and the thread start, so both begin with the
		// logger already marked as running.
		running  = true;
		worker.startTimer();
		thread.start();
	}

	//----------------------------------------------------------------------
	// Access methods
	//----------------------------------------------------------------------
	/**
	 * Methods for setting/getting the interval -
	 * Note: an already started worker keeps its interval
	 */
	public void setInterval(int inInterval)
	{
		// Only stored here. It reaches a worker at the next start() that creates one, and start()
		// returns early while the thread is still alive.
		interval = inInterval;
	}
	public int getInterval()
	{
		return interval;
	}

}
