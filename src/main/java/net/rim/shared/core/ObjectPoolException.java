package net.rim.shared.core;

/**
 * Exceptions thrown by the ObjectPool.
 */
public class ObjectPoolException extends Exception {

    /**
     * Fixed, so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /** Creates a new <code>ObjectPoolException</code>. */
    public ObjectPoolException() {
        super();
    }

    /**
     * Creates a new <code>ObjectPoolException</code>.
     * @param msg The exception message.
     */
    public ObjectPoolException(String msg) {
        super(msg);
    }

    /**
     * Creates a new <code>ObjectPoolException</code>.
     * @param thr The exception.
     */
    public ObjectPoolException(Throwable thr) {
        // With only a cause, the message is the cause's toString(), as with Exception.
        super(thr);
    }

    /**
     * Creates a new <code>ObjectPoolException</code>.
     * @param msg The exception message.
     * @param thr The exception.
     */
    public ObjectPoolException(String msg, Throwable thr) {
        super(msg, thr);
    }
}
