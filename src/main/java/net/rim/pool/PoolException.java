package net.rim.pool;

/**
 * <p>The PoolException wraps the exception information from an underlying pool implementation.</p>
 */
public class PoolException extends Exception
{
    /**
     * The wrapped failure is read back through getTargetException().
     */
    private final Throwable cause;

    public PoolException(Throwable target)
    {
        cause = target;
    }

    public Throwable getTargetException()
    {
        return cause;
    }
}
