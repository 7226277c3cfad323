/*
 * An IDEError built from a message alone, with no wrapped cause.
 */
package net.rim.ide;

/**
 * An error that ends an operation without being reported to the user.
 */
class IDESilentError extends IDEError
{
    IDESilentError(String msg)
    {
        super(msg);
    }
}
