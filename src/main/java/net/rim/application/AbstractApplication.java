/*
 * Defines the life cycle a launcher drives. An application is started through start(). The
 * no-argument stop() calls stop(false), so subclasses implement only the two abstract methods, and
 * the in-process stop runs the same stop logic as any other stop.
 */
package net.rim.application;

import net.rim.application.exception.ApplicationException;

/**
 * Base of a server application: its launcher constructs it, calls start(), and stops it on a
 * shutdown request.
 */
public abstract class AbstractApplication
{
    /**
     * Starts the application.
     *
     * @exception ApplicationException if the application could not be started
     */
    public abstract void start() throws ApplicationException;

    /**
     * Stops the application.
     *
     * @param isActiveStop true when the stop is asked of the platform's service manager rather than
     *        done in this process
     */
    public abstract void stop(boolean isActiveStop);

    /**
     * Stops the application in this process.
     */
    public void stop()
    {
        stop(false);
    }
}
