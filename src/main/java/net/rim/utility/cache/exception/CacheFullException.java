/*
 * Because it is checked, every caller of Cache.store must handle a full cache; it carries only a
 * message.
 */
package net.rim.utility.cache.exception;

/**
 * Thrown when a bounded cache has no room for another entry.
 */
public class CacheFullException extends Exception {

    private static final long serialVersionUID = 1L;

    public CacheFullException(String message) {
        super(message);
    }
}
