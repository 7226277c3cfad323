package net.rim.shared.service.log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.utility.jobpool.DelayedJobPool;

/**
 * A target that writes a log file to disk.
 */
class FileLogTarget extends AbstractLogger {

	/**
	 * The directory path that contains all the log files. Default <code>logs</code>.
	 */
	protected String	directory	= null;

	/** The name of the log file. Default <code>MDS_</code> followed by the MDS name or the host name. */
	protected String	fileName	= null;

	/** The extension of the file name. Default <code>txt</code>. */
	protected String	extension	= null;

	/** The format of the log entries. */
	protected String	formatType	= null;

	/**
	 * Constructs a target that writes text entries to the given directory.
	 * 
	 * The file name is MDS_ followed by the MDS name, or by the host name if no usable MDS name is set.
	 * 
	 * @param directory The directory in which the log file is to be saved.
	 * @param level The level of logging.
	 * @param flushInterval The interval in milliseconds between flushes.
	 */
	FileLogTarget(String directory, int level, int flushInterval) throws UnknownHostException {

		// An MDS name containing "=" is not used. The local host name takes its place, and if it
		// cannot be resolved, this constructor throws UnknownHostException.
		this(directory, "MDS_" + (IPProxyServiceApplication.getMDSName()!=null && IPProxyServiceApplication.getMDSName().indexOf("=")==-1?IPProxyServiceApplication.getMDSName():InetAddress.getLocalHost().getHostName()), "txt", "mds", level, flushInterval);
	}

	FileLogTarget(String directory, String fileName,
			int flushInterval) {
		// Level 4 and the "mds" format apply when they are not given.
		this(directory, fileName, "txt", "mds", 4, flushInterval);
	}

	FileLogTarget(String directory, String fileName, String ext,
			int flushInterval) {
		this(directory, fileName, ext, "mds", 4, flushInterval);
	}
	/**
	 * Constructs a new FileLogTarget with a specific directory, file name and threshold.
	 */
	FileLogTarget(String directory, String fileName,
			int level, int flushInterval) {
		this(directory, fileName, "txt", "mds", level, flushInterval);
	}

	FileLogTarget(String directory, String fileName, String ext, String type, int level,
			int flushInterval) {

		super(level);
		// flushInterval is set before configure; prepare later schedules flushes with this value.
		this.flushInterval = flushInterval;
		configure(directory, fileName, ext, type);
	}

	public boolean configure(String directory, String fileName, String ext, String type) {

		// Each apply call comes first in its expression, so short-circuit evaluation never skips
		// it.
		boolean changed = applyDirectory(directory);
		changed = applyFileName(fileName) || changed;
		changed = applyExtension(ext) || changed;
		// The format type is applied last because XML and HTML override the extension just set,
		// and XML builds its root path from the directory.
		changed = applyFormatType(type) || changed;

		return changed;
	}

	private boolean applyDirectory(String dir) {

		String newDir = dir == null ? "logs" : dir;
		boolean changed = false;
		if (!newDir.equals(directory)) {
			directory = newDir;
			changed = true;
		}

		return changed;
	}

	private boolean applyFileName(String name) {

		if (name == null) {
			try {
				name = "MDS_" + (IPProxyServiceApplication.getMDSName() == null ||
					IPProxyServiceApplication.getMDSName().indexOf("=") != -1 ? InetAddress.getLocalHost().getHostName()
						: IPProxyServiceApplication.getMDSName());
			}
			catch (UnknownHostException e) {
				// If the host name cannot be resolved, the MDS name is used as it is, even with
				// "=". With no MDS name, the suffix is empty.
				name = "MDS_" + (IPProxyServiceApplication.getMDSName()!=null?IPProxyServiceApplication.getMDSName():"");
			}
		}

		boolean changed = false;
		if (!name.equals(fileName)) {
			fileName = name;
			changed = true;
		}

		return changed;
	}

	private boolean applyExtension(String ext) {

		String newExt = ext == null ? "txt" : ext;
		boolean changed = false;
		if (!newExt.equals(extension)) {
			changed = true;
			extension = newExt;
		}

		return changed;
	}

	private boolean applyFormatType(String type) {

		String newType = type == null ? "mds" : type;
		boolean changed = !newType.equals(formatType);
		if (changed) {
			// Type names are case-sensitive: only "XML" and "HTML" select those formatters.
			// Anything else, including "xml", gets the MDS formatter.
			if (newType.equals("XML")) {
				formatter = new XmlLogFormatter();
				((XmlLogFormatter)formatter).setRootPath(directory + "/..");
			}
			else if (newType.equals("HTML")) {
				formatter = new HtmlFormat();
			}
			else {
				formatter = new MdsLogFormatter();
			}
		}
		// For XML or HTML this forced extension replaces the one passed to configure, whether or
		// not the type changed.
		if (newType.equals("XML")) {
			applyExtension("xml");
		}
		else if (newType.equals("HTML")) {
			applyExtension("html");
		}
		// An unchanged type keeps the existing formatter, even when the directory has changed.
		formatType = newType;

		return changed;
	}

	/**
	 * Prepares this target for logging by setting its sink according to the directory and file name and scheduling
	 * the periodic flush.
	 */
	public void prepare() {

		// This does nothing while the target is running, so configuration changes take effect only
		// through restart.
		if (!isRunning()) {
			// In BES mode the sink is obtained for the directory. Otherwise the daily logger gets
			// fileName, ".", and extension, for example MDS_name.txt.
			if (MDSMode.isBES())
				sink = FileLogWriter.getInstance(this, directory);
			else
				sink = DailyFileLogger.getInstance(this, directory, fileName + "." + extension);
			// The first flush runs one interval after prepare, and later flushes follow at fixed
			// delays.
			flushTask =
				DelayedJobPool.getDefault2().
					scheduleWithFixedDelay(this, flushInterval, flushInterval, TimeUnit.MILLISECONDS);
			running = true;
		}
	}

	public void restart() {

		shutdown();
		prepare();
	}
}
