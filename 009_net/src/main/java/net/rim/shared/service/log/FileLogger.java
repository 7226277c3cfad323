package net.rim.shared.service.log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The FileLogger class is a simple extension of the LoggerBase class
 * that logs out to a file through a LogFileWriter.
 * The file is named BaseName.extension inside the given directory.
 * The default file extension is <code>'log'</code>.
 *
 */
class FileLogger	extends LoggerBase
{
	//------------------------------------------------------------------------------------------------------------------------
	// Class members
	//------------------------------------------------------------------------------------------------------------------------
	/** Directory in which the log is to be written */
	protected String				directory;

	/** The base name for the file */
	protected String				baseName;

	/** Extension to the name for this particular file type */
	protected String				format;

	private FileWriter				fileWriter;

	//------------------------------------------------------------------------------------------------------------------------
	// Class methods
	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * Constructor
	 * @param directory       Directory where log is to be written
	 * @param baseName        Basename for the file
	 * @param delay           Logger delay
	 */
	FileLogger(String directory, String baseName, int delay) throws IOException
	{
		// With no level given, level 4 is used and the extension is "log".
		this(directory, baseName, LOG_FORMAT, 4, delay);
	}

	/**
	 * Constructor
	 * @param directory        Directory where log is to be written
	 * @param baseName         Basename for the file
	 * @param format           Format to write to the file - XML, HTML or plain
	 * @param delay            Logger delay
	 */
	FileLogger(String directory, String baseName, String format, int delay) throws IOException
	{
		this(directory, baseName, format, 4, delay);
	}

	/**
	 * Constructor
	 * @param directory       Directory where log is to be written
	 * @param level           Logging level
	 * @param delay           Logger delay
	 */
	FileLogger(String directory, int level, int delay) throws IOException
	{
		// The default base name "debug" gives debug.log in the given directory.
		this(directory, "debug", LOG_FORMAT, level, delay);
	}

	/**
	 * Constructor
	 * @param directory        Directory where log is to be written
	 * @param baseName         Basename for the file
	 * @param level            Logging level
	 * @param delay            Logger delay
	 */
	FileLogger(String directory, String baseName, int level, int delay) throws IOException
	{
		this(directory, baseName, LOG_FORMAT, level, delay);
	}

	/**
	 * Constructor
	 * @param directory        Directory where log is to be written
	 * @param baseName         Basename for the file
	 * @param format           Format to write to the file - XML, HTML or plain
	 * @param level            Logging level
	 * @param delay            Logger delay
	 */
	FileLogger(String directory, String baseName, String format, int level, int delay) throws IOException
	{
		super(level);
		this.delay    = delay;

		// Choose the record format from the format name
		if ( XML_FORMAT.equals(format) )
		{
			// The XML format is pointed at the parent of the log directory, e.g. logs\.. for the
			// directory logs.
			logFormat    = new XmlLogFormat();
			((XmlLogFormat)logFormat).setDirectory( directory + "\\.." );
		}
		else if ( HTML_FORMAT.equals(format) )
		{
			logFormat	= new HtmlLogFormat();
		}
		else  // default is unformatted text
			logFormat	= new PlainLogFormat();

		// Establish the file identification data
		if (directory == null)
			this.directory = "logs";
		else
			this.directory = directory;
		// Null parts fall back to defaults, so a logger built with null directory, name and format
		// writes debuglog.log in the directory logs.
		if (baseName == null)
			this.baseName  = "debuglog";
		else
			this.baseName  = baseName;
		// A format name that is not XML or HTML is still used as the extension, while records are
		// written as plain text, e.g. "txt" gives debuglog.txt.
		if (format == null)
			this.format    = LOG_FORMAT;
		else
			this.format    = format;
	}

	/**
	 * The start method creates the writer and starts the logging thread
	 */
	@Override
	public void	start()
	{
		// If the logging thread is already started, do nothing
		if ( isAlive() )  return;

		thread   = new Thread(this);

		// The file name is baseName.format, so the format name doubles as the extension, e.g.
		// debug.XML.
		writer  = new LogFileWriter(directory, baseName + "." + format);

		// running is set before the thread starts, so its loop begins in the running state.
		running  = true;
		thread.start();
	}
}
