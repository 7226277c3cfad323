package net.rim.shared.service.log;

import java.io.IOException;

/*
 * The Logger writes log records to a log output.
 */
public interface Logger
{
	/**
	 * Charset name for log output; UTF-8 can encode any Unicode character, so text in any language
	 * is kept.
	 */
	String OUTPUT_CHARSET = "UTF-8";
    /**
     * Write the specified record.
     *
     * @param message
     *  The message to be output.
     * @throws IOException
     *  Failed to write the log.
     */
    void log(String message) throws IOException;

    /**
     * Flush the input queue.  This method is always called in a given
     * time period until shutdown occurs.
     *
     * @throws IOException
     *  Failed to write the log.
     */
    void flushInputQueue() throws IOException;

    /**
     * Close this logger.
     */
    void close() throws IOException;

    /**
     * Set up the message layout that will be used 
     * @param layout the layout will be used
     */
    void setMessageLayout(MessageLayout layout);
    
    /**
     * Get the message layout that will be used 
     * @return the layout will be used
     */
    MessageLayout getMessageLayout();

}
