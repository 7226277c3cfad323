package net.rim.utility.monitor;

/**
 * Defines the interface for an object which can perform both samplable and analytical operations.
 */
public interface MonitorSamplableAnalyticalObject extends MonitorSamplableObject
{
    /**
     * Returns the result the analytical operation. These operations can only be performed to
     * a limited point in the past so that values that are currently being collected and
     * organized will not be effected.
     *
     * @param start Inclusive lowest coverage point (measured in ms into the sampling period).
     * @param end   Exclusive highest coverage limit (measured in ms into the sampling period)
     * @param id Identifier for the operation.
     * @return The result of the operation
     * @throws InvalidOperationException Thrown if the operation is not supported.
     */
    MonitorObjectValue performSamplableAnalyticalOperation(long start, long end, int id, int samplePeriod)
            throws InvalidOperationException;

    /**
     * Returns the validity of the requested operation.
     *
     * @param id Identifier for the analytical operation to check.
     * @return True if the supplied operation identifier if valid.
     */
    boolean isValidAnalyticalOperation(int id);
}
