/*
 * A checked exception for record store failures; the two-argument constructor keeps the underlying
 * cause for stack traces.
 */
package net.rim.utility.cache.base;

/**
 * Thrown when a store of cached records (e.g. the push storage) cannot read or write a record.
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;

    public CacheException(String message) {
        super(message);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
