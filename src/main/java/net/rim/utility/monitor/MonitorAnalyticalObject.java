package net.rim.utility.monitor;

/**
 * Defines the interface for a monitor object which can perform certain types of analysis on the data stream.
 */
public interface MonitorAnalyticalObject
{

    /**
     * Returns the result the analytical operation. These operations can only be performed to
     * a limited point in the past so that values that are currently being collected and
     * organized will not be effected.
     *
     * @param id Identifier for the operation.
     * @return The result of the operation
     * @throws InvalidOperationException Thrown if the operation is not supported.
     */
    MonitorObjectValue performAnalyticalOperation(int id)
            throws InvalidOperationException;

    /**
     * Returns the validity of the requested operation.
     *
     * @param id Identifier for the analytical operation to check.
     * @return True if the supplied operation identifier if valid.
     */
    boolean isValidAnalyticalOperation(int id);
}
