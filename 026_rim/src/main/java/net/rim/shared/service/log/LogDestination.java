package net.rim.shared.service.log;

/**
 * Lists the possible locations where log messages can be logged.
 */
public enum LogDestination {
    /** Standard output. */
    CONSOLE,
    /** Flat file. */
    FILE,
    /** UDP channel. */
    UDP,
    /** Windows NT Event log. */
    NTEVENT;

    /**
     * Returns a LogDestination for a string name.
     *
     * @param name The name of the log destination.
     * @return <code>LogDestination</code> The log destination.
     */
    public static LogDestination fromName(String name) {
        // Matching is case-sensitive. "FILE" works, while "file" throws IllegalArgumentException,
        // and null throws NullPointerException.
        return Enum.valueOf(LogDestination.class, name);
    }
}
