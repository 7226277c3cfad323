package net.rim.utility.monitor;

/**
 * The MonitorSamplableObject interface contains the accessibilit methods to retrieve and operate on the values in a
 * monitor object. <p/> The definition of two possible operations is provided. They are samplable and analytical.
 * Samplable means that an operation is performed to produce samples, and analytical means the the operation is
 * performed on a collection of samples which already exist. Analytical operations are less susceptible to corruption
 * since they operate on data which is not actively being operated on. That is to say that no locking is required to
 * prevent corruption. Therefore, if both types of operation are implemented then the analytical operations should
 * first be attempted before the samplable operations. <p/> Due to the possibility of error and user definitions it is
 * the responsibility of the caller to ensure that the operation is valid before attempting. The isValid*
 * functionallity has been provided for this purpose. The only completely safe methods to call within reasonable
 * efficiency are the is*() methods.
 */

public interface MonitorSamplableObject
{
    /**
     * Returns the result of the samplable operation. These operations are performed as they request the result.
     *
     * @param start Inclusive lowest coverage point (measured in ms into the sampling period).
     * @param end   Exclusive highest coverage limit (measured in ms into the sampling period)
     * @param id Identifier for the operation.
     * @return The result of the operation
     * @throws InvalidOperationException Thrown if the operation is not supported.
     */
    MonitorObjectValue performSamplableOperation(long start, long end, int id)
            throws InvalidOperationException;

    /**
     * Returns the validity of the requested operation.
     *
     * @param id Identifier for the samplable operation to check.
     * @return True if the supplied operation identifier if valid.
     */
    boolean isValidSamplableOperationId(int id);
}
