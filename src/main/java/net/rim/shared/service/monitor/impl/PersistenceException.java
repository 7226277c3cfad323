/*
 * Checked exception for persistence failures; purgePersistentStatistics converts it into a
 * ServiceException, keeping message and stack trace.
 */
package net.rim.shared.service.monitor.impl;

public class PersistenceException extends Exception
{

    public PersistenceException(String message)
    {
        super(message);
    }

    public PersistenceException(String message, Exception cause)
    {
        super(message, cause);
    }

    public PersistenceException(Exception cause)
    {
        super(cause);
    }
}
