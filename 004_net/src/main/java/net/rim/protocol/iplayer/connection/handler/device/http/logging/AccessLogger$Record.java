package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.util.Date;

/**
 * An entry in an in-process access log.
 */
public class AccessLogger$Record {
    /**
     * The time that the entry was made.
     */
    public Date timestamp;

    /**
     * The information in the entry.
     */
    public String line;

    /**
     * Constructs a new access log record.
     *
     * @param logger    The associated access log.
     * @param timestamp The time.
     * @param line      The information.
     */
    public AccessLogger$Record(AccessLogger logger, Date timestamp,
                String line) {
        super();
        // The logger is kept only as a back-reference, and this class never reads it. The
        // timestamp and line fields stay publicly writable.
        this.logger = logger;
        this.timestamp = timestamp;
        this.line = line;
    }

    /**
     * <p>
     * The associated access log.
     * </p>
     */
    private final AccessLogger logger;
}
