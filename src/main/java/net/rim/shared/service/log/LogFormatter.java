package net.rim.shared.service.log;

/**
 * Basic interface used to format log records. Any implementations of this interface should be self-contained
 * and cover the header, footer, and encapsulation of the log record.
 * <p>
 * <p>Formatter names:
 * <ul><li>
 * An XML formatter named XML
 * </li><li>
 * An HTML formatter named HTML
 * </li><li>
 * A general text formatter named log
 * </li></ul>
 * 
 */
public interface LogFormatter {
    
    /**
     * Name of a formatter used to output data in XML format
     */
    public static final String FORMAT_XML = "XML";
    
    /**
     * Name of a formatter used to output data in HTML format
     */
    public static final String FORMAT_HTML = "HTML";
    
    /**
     * The default name to use
     *
     */
    public static final String DEFAULT_NAME = "log";
    
    /**
     * The default size of the buffer
     *
     */
    public static final int DEFAULT_BUFFER_SIZE = 256;
    
    /**
     * The line separator used in formatted output
     */
    public static final String LINE_SEPARATOR = "\r\n";
    
    /**
     * Method used to format the log record.
     * @param aLR A LogRecord which contains the details of the record.
     * @return StringBuffer with the formatted output.
     */
    public StringBuffer format(final LogRecord aLR);
    
    /**
     * Method used to retrieve any "header" information relating to this instance of the 
     * formatter. This would include the header for an XML document, for example.
     * @return StringBuffer with the headear information. May be null if there is no
     * header information to add.
     */
    public StringBuffer getHeader();
    
    /**
     * Method used to retrieve any "footer" information relating to this instance of the 
     * formatter. This would include the footer for an XML document, for example.
     * @return StringBuffer with the footer information. May be null if there is no
     * footer information to add.
     */
    public StringBuffer getFooter();
    
    /**
     * Method used to determine whether the formatter was enabled or not.
     * @return boolean true if it was enabled, false otherwise.
     */
    public boolean isEnabled();
    
}
