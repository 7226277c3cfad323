package net.rim.shared.service.log;

import java.util.Date;

/**
 * A log entry holding a message and its timestamp.
 *   
 */
public class LogEvent {
    /**
     * timestamp and message are public and mutable; source is fixed at construction.
     */
    public Date timestamp;
    public String message;
    
    private final LogSource source;

    /**
     * 
     * @param source the source of the event
     * @param timestamp the time of the event
     * @param message the message
     */
    public LogEvent(LogSource source, Date timestamp, String message) {
        this.source = source;
        this.timestamp = timestamp;
        this.message = message;
    }
}
