/*
 * Checked exception with no message or state of its own.
 */
package net.rim.pool;

/**
 * Thrown when the pool, or the part of it for one key, holds its maximum of objects.
 */
public class PoolFullException extends Exception
{
    private static final long serialVersionUID = 1L;
}
