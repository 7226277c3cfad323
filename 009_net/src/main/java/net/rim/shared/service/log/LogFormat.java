package net.rim.shared.service.log;

/**
 * Format for files written to by the logging mechanism. <br>
 * The constant <code>BUFFER_SIZE</code> is the size of the
 * internal StringBuffer the file format uses.
 */
public interface LogFormat
{

	/** Format type constant for data output in XML format */
	public static final String XML_FORMAT  = "XML";

	/** Format type constant for data output in HTML format */
	public static final String HTML_FORMAT  = "HTML";

	/** Format type constant for data output in to a <code>.LOG</code> file */
	public static final String LOG_FORMAT  = "log";

	/**
	 * Buffer size for the internal StringBuffer.
	 */
	public static final int BUFFER_SIZE = 256;

	/**
	 * The line separator for output lines
	 */
	public static final String LINE_SEPARATOR = "\r\n";

	/**
	 * Format the record into a StringBuffer
	 * @param inMessage
	 */
	public StringBuffer formatRecord(LogRecord inMessage);

	/**
	 * Generate header for file. Format of the header is format-type specific.
	 */
	public StringBuffer getHeader();

	/**
	 * Generate footer for file. Format of the footer is format-type specific.
	 */
	public StringBuffer getFooter();

	/**
	 * Report if this format is enabled or not
	 */
	public boolean	isEnabled();
}
