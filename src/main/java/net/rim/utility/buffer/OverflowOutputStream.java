/*
 * OutputStream for an EmptySink that throws BufferOverflowException on every single-byte write,
 * matching the sink's zero capacity.
 */
package net.rim.utility.buffer;

import java.io.OutputStream;
import java.nio.BufferOverflowException;

class OverflowOutputStream extends OutputStream {
    final EmptySink owner;

    OverflowOutputStream( EmptySink owner ) {
        this.owner = owner;
    }

    @Override
    public void write( int b ) {
        throw new BufferOverflowException();
    }
}
