package net.rim.ippp.stream.error;

/**
 * A coded exception which can be returned to the handler.
 */
public interface CodedError {
    
    /**
     * Get the exceptioncode associated with the exception.
     * @return The exception code associated with the exception.
     */
    public byte getExceptionCode();
    
    /**
     * Test whether the cause of the exception is permanent in nature.
     * @return true iff the cause of the exception is permanent in nature.
     */
    public boolean isPermanent();
}
