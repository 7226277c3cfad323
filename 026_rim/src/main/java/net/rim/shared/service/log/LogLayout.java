package net.rim.shared.service.log;

import org.apache.log4j.Layout;

/**
 *  Extends <class>org.apache.log4j.Layout</class> 
 *  to perform simple formatting of MDS log data.
 */
public abstract class LogLayout extends Layout
{
    /** 
     * Platform-correct newline whitespace
     */
    public static final String NEWLINE = System.getProperty("line.separator");

    public static final String TYPE_MDS  = "mds";
    public static final String TYPE_BES  = "bes";
    public static final String TYPE_XML  = "xml";
    public static final String TYPE_HTML = "html";
    public static final String TYPE_CSV  = "csv";
    public static final String TYPE_SQUID= "squid";

    /** Size to use for the internal String buffer.
     */
    public static final int BUFFER_SIZE = 256;

    /**
     * Null means no prefix. Subclasses prepend a non-null prefix to each formatted line, and
     * HttpLogLayout also to the header and footer.
     */
    protected String prefix = null;
}
