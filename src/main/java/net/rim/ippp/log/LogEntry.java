package net.rim.ippp.log;

import java.util.Date;

/**
 * This is a data type object for the AccessLog. 
 */
public class LogEntry {
    public final AccessLog owner;
    /**
     * The timestamp picks the daily file that the line is written to.
     */
    public Date timestamp;
    public String line;

    public LogEntry(final AccessLog owner, final Date timestamp,
                    final String line) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.line = line;
    }
}
