/*
 * A checked exception that always takes a cause, so the failure of the underlying store stays
 * attached.
 */
package net.rim.utility.cache.exception;

/**
 * Thrown when the store behind a cache (e.g. its database table) fails.
 */
public class CacheStorageException extends Exception {

    private static final long serialVersionUID = 1L;

    public CacheStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
