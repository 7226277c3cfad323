package net.rim.shared.service.log;

/**
 * Interface for log formatters.
 */
public interface LogFormat {
    public static final String FORMAT_XML = "XML";
    public static final String FORMAT_HTML = "HTML";
    public static final String FORMAT_MDS = "mds";
    public static final String FORMAT_BES = "bes";
    public static final String FORMAT_CSV = "csv";
    /**
     * Used as the initial capacity for formatter buffers.
     */
    public static final int DEFAULT_BUFFER_SIZE = 256;
    
    /**
     * CRLF on every platform. PrefixedLayout splits multi-line messages on it.
     */
    public static final String LINE_SEP = "\r\n";

    /*
     * Format the event
     */
    public StringBuilder formatEvent(LogEvent event);

    /*
     * Builds a header for the log output if appropriate.
     */
    public StringBuilder buildHeader();

    /*
     * Builds a footer for the log output if appropriate.
     */
    public StringBuilder buildFooter();

    /**
     * False for formats such as HTML whose output is not one line per event.
     */
    public boolean isLineBased();

    public String getType();
}
