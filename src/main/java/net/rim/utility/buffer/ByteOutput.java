/*
 * write copies length bytes from buffer starting at offset; remaining tells the caller how many
 * bytes still fit.
 */
package net.rim.utility.buffer;

/**
 * The plain write side of a buffer: bytes go in, and {@link #remaining()} tells how many more fit.
 */
public interface ByteOutput {

    public void write( byte[] buffer, int offset, int length );

    public void writeByte( byte value );

    /**
     * @return the number of bytes that can still be written
     */
    public int remaining();
}
