package net.rim.ippp.logging2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;

/**
Log target that writes log records to files. A thread of its own
drives the file logging.
*/

public class FileLogTarget extends LogTarget {

	/**
	 * Public, but only configure() keeps format, formatter and fileExtension in step; assigning
	 * these fields directly skips that.
	 */
	public String directory = null, filePrefix = null, fileExtension = null, format = null;

	/**
	 * An instance of object that writes to a file.
	 * @param directory the directory to which the file is written
	 * @param fileName the file name for the log file.
	 */

	public FileLogTarget(String directory,
						 String fileName,
						 int initialLevel) throws IOException {
		this(directory,fileName,"txt","mds",4,initialLevel);
	}

	public FileLogTarget( String directory,
						  String filePrefix,
						  String format,
						  int initialLevel) throws IOException {
		this(directory,filePrefix,format,"mds",4,initialLevel);
	}

	public FileLogTarget(String directory, int initialLevel, int maxSizeInMb) throws IOException
    {
        // The prefix is "MDS_" plus the BES name, unless that name is null or contains "=", in
        // which case the local host name is used. An UnknownHostException from that lookup leaves
        // this constructor as an IOException.
        this(
            directory,
            "MDS_" + (IPProxyServiceApplication.getBESName() != null && IPProxyServiceApplication.getBESName().indexOf("=") == -1 ? IPProxyServiceApplication.getBESName() : InetAddress.getLocalHost().getHostName()), "txt", "mds", initialLevel, maxSizeInMb);
	}

	public FileLogTarget(String directory, String fileName, int initialLevel, int maxSizeInMb) throws IOException {
		this(directory,fileName,"txt","mds",initialLevel,maxSizeInMb);
	}

	public FileLogTarget(
		String directory,
		String fileName,
		String extension,
		String format,
		int initialLevel,
		int maxSizeInMb) throws IOException {

	    super(initialLevel);
		this.maxSizeInMb = maxSizeInMb;
		this.configure(directory,fileName,extension,format);
	}

	/**
	 * This method allows you to re-configure this FileLogTarget when the logging
	 * target settings have changed.  The method restart() may be called in
	 * order to put the configuration changes into effect.
	 * @return a boolean that indicates a configuration change occured
	 */

	public boolean configure(String newDirectory,
							 String newFilePrefix,
							 String newExtension,
							 String newFormat)
	{
		// Every setter always runs: each call sits left of ||, so short-circuiting never skips
		// one. Directory goes first because the XML formatter derives its DTD location from it.
		boolean configChange = this.setDirectory(newDirectory);
		configChange = this.setFilePrefix(newFilePrefix) || configChange;
		configChange = this.setFileExtension(newExtension) || configChange;
		configChange = this.setFormat(newFormat) || configChange;
		return configChange;
	}

	/**
	 * A null directory becomes "logs". Returns true only when the stored value changes.
	 */
	private boolean setDirectory(String newDirectory) {

		if (newDirectory == null) {
			newDirectory = "logs";
		}

		boolean configChange = false;
		if (!newDirectory.equals(directory)) {
			directory = newDirectory;
			configChange = true;
		}

		return configChange;
	}

	private boolean setFilePrefix(String newFilePrefix) {

		if (newFilePrefix == null) {
			try {
				newFilePrefix = "MDS_" + (IPProxyServiceApplication.getBESName() != null && IPProxyServiceApplication.getBESName().indexOf("=") == -1 ? IPProxyServiceApplication.getBESName() : InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException ex) {
				// Without a host name, fall back to "MDS_" plus the BES name, or just "MDS_" when
				// there is none.
				newFilePrefix = "MDS_" + (IPProxyServiceApplication.getBESName() == null ? "" : IPProxyServiceApplication.getBESName());
			}
		}

		boolean configChange = false;
		if (!newFilePrefix.equals(filePrefix)) {
			filePrefix = newFilePrefix;
			configChange = true;
		}

		return configChange;
	}

	private boolean setFileExtension(String newFileExtension) {
		boolean configChange = false;

		if (newFileExtension == null) {
			newFileExtension = "txt";
		}

		if (!newFileExtension.equals(fileExtension)) {
			configChange = true;
			fileExtension = newFileExtension;
		}
		return configChange;
	}

	private boolean setFormat(String newFormat) {
		if (newFormat == null) {
			newFormat = "mds";
		}

		// The formatter is rebuilt only when the format name changes, so reconfiguring with the
		// same format keeps the current formatter.
		boolean configChange = !newFormat.equals(format);

		if (configChange) {

			// Matching is case-sensitive. Only "XML" and "HTML" are special; any other name gets
			// AbstractLogFormatter.
			if (newFormat.equals("XML")) {
				formatter = new XmlLogFormatter();
				((XmlLogFormatter) formatter).setDtdLocation(directory + "/..");
			}
			else if (newFormat.equals("HTML")) {
				formatter = new HtmlLogFormatter();
			}
			else {
				formatter = new AbstractLogFormatter();
			}
		}

		// This forces the extension over whatever configure() set just before, also when the
		// format is unchanged, which is why setFormat runs after setFileExtension.
		if (newFormat.equals("XML")) {
			this.setFileExtension("xml");
		}
		else if (newFormat.equals("HTML")) {
			this.setFileExtension("html");
		}

		format = newFormat;
		return configChange;
	}

	/**
	 * Starts the logging thread.
	 */
	@Override
	public void start() {
		// Does nothing while already started. Directory, prefix and extension are read only here,
		// so configuration changes take effect on the next start.
		if (!isStarted()) {
			thread = new Thread(this,"FileLogTarget");
			// In BES mode the writer takes only the directory. Otherwise the file name is
			// prefix.extension, e.g. "MDS_host.txt".
			if ("BES".equals(System.getProperty("MDSMode"))) {
				writer = FileLogger.getInstance(this, directory);
			}
			else {
				writer = NamedFileLogger.getInstance(this, directory,filePrefix + "." + fileExtension);
			}
			// This is set before thread.start() so the new thread sees running as true from its
			// first pass.
			running = true;
			thread.start();
		}
	}

	/**
	 * Stops the logging thread, waits for it and starts it again.
	 */

	public void restart() {
		shutdown();
		try {
			// Waiting for the old thread keeps two threads from writing at once. If the wait is
			// interrupted, the restart still goes ahead.
			thread.join();
		}
		catch (InterruptedException ex) {}
		start();
	}
}
