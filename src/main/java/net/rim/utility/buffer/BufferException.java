/*
 * Unchecked wrapper that keeps the I/O exception as its cause; its message is the cause's
 * toString.
 */
package net.rim.utility.buffer;

/**
 * Carries an I/O failure (e.g. an EOFException) out of the buffer methods, which declare none.
 */
public class BufferException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BufferException( Throwable cause ) {
        super( cause );
    }
}
