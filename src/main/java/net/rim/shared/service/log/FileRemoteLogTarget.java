/*
 * Writes log records to rotating files. The shorter constructors fill in a format, path or file
 * count and pass to the full one. open() picks a BES logger or the default file logger, then
 * starts a LogRotator bound to the file limit and this target's own thread.
 */
package net.rim.shared.service.log;

import java.io.IOException;

class FileRemoteLogTarget
 extends FileLogTarget
{
	private int maxFiles;
	private LogRotator rotator;

	FileRemoteLogTarget(int classes,
	                    String name,
	                    String path) throws IOException
	{
		this(classes, name, path, "log", 4);
	}

	FileRemoteLogTarget(int       classes,
	                    String name,
	                    String path,
	                    String format) throws IOException
	{
		this(classes, name, path, format, 4);
	}

	/**
	 * Here "log" is the path, unlike the three-argument form above, where "log" is the format.
	 */
	FileRemoteLogTarget(int classes, String name, int maxFiles) throws IOException
	{
		this(classes, name, "log", "mds", maxFiles);
	}

	FileRemoteLogTarget(int classes,
	                    String name,
	                    String path,
	                    int    maxFiles) throws IOException
	{
		this(classes, name, path, "mds", maxFiles);
	}

	public FileRemoteLogTarget(int classes,
	                           String name,
	                           String path,
	                           String format,
	                           int    maxFiles) throws IOException
	{
		super(name, path, format, maxFiles);

		// A copy of the limit is kept here for the LogRotator built in open().
		this.maxFiles = maxFiles;
	}

	public void open()
	{
		if (isOpen())
			return;

		thread = new Thread(this, "FileRemoteLogTarget");
		// Comparing against the constant means an unset MDSMode property gives false instead of
		// throwing.
		if (((("BES").equals(System.getProperty("MDSMode")))))
			output = BesLoggerFactory.getLogger(this, directory);
		else
			output = DefaultLogger.getInstance(this,
			                                        directory,
			                                        baseName + "." + extension);
		rotator = new LogRotator(this, maxFiles);
		opened  = true;
		rotator.start();
		thread.start();
	}

	public void setMaxFiles(int n)
	{
		maxFiles = n;
	}

	public int getMaxFiles()
	{
		return maxFiles;
	}
}
