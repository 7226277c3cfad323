package net.rim.shared.service.log;

import java.io.IOException;

/**
 * Basic interface to a log appender class.
 *
 */
public interface LogAppender {
    
    /**
     * Write to the logger.
     * @param aData The data to write, may contain an embedded new line delimiter(s).
     * @throws IOException
     */
     void write(String aData) throws IOException;
    
    /**
     * Flush any data in any internal buffer to the underlying logger storage.
     * @throws IOException
     */
     void flush() throws IOException;
        
    /**
     * Method used to close an open logger.
     * @throws IOException
     */
     void close() throws IOException;
    
    /**
     * Set the formatter to use.
     * @param aFormatter a LogFormatter object.
     */
    void setFormatter(LogFormatter aFormatter);
    
    /**
     * Method used to return the current formatter
     * @return LogFormatter
     */
    LogFormatter getFormatter();
}
