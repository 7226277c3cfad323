/*
 * Passes the throwable behind a failed link on to IDEError.
 */
package net.rim.ide;

/**
 * A failure of the link to the device or simulator.
 */
class IDECommunicationError extends IDEError
{
    IDECommunicationError(Throwable x)
    {
        super(x);
    }
}
