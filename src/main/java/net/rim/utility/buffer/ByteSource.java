/*
 * Minimal read contract: a count of bytes left, bulk and single-byte reads, and a forward skip.
 */
package net.rim.utility.buffer;

public interface ByteSource {

    public int remaining();

    public void readInto( byte[] into, int off, int len );

    public byte readByte();

    public void skip( int length );

}
