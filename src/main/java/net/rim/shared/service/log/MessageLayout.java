package net.rim.shared.service.log;

public interface MessageLayout 
{
	public static final String XML_LAYOUT = "XML";
	public static final String HTML_LAYOUT = "HTML";
	/**
	 * The layout LogServiceImpl uses for file, UDP and TCP targets when no layout property is set.
	 */
	public static final String DEFAULT_LAYOUT = "mds";
	public static final String BES_LAYOUT = "bes";
	
	public static final int BUFF_SIZE = 256;
	/**
	 * Interface fields are implicitly static and final, so every layout ends lines with CR LF on
	 * any platform.
	 */
	public static String LINE_SEP = "\r\n";
	
	/**
	 * layout the log message
	 * @param info the message information
	 * @return the layout format string of the message
	 */
	public StringBuffer layoutLogMessage(LogMessage info);
	
	/**
	 * get the header content when the new file is created'
	 * @return the header
	 */
	public StringBuffer getHeader();
	
	/**
	 * get the footer content when the new file is created'
	 * @return the footer
	 */
	public StringBuffer getFooter();
	
	/**
	 * the footer will be print for each log file always or not
	 * @return true, always print the footer; false, otherwise
	 */
	public boolean hasAlwaysAppendFooter();
	
	/**
	 * get the layout type
	 * @return the layout type
	 */
	public String getType();
}
