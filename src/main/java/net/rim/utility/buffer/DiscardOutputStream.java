/*
 * An OutputStream tied to a DiscardingSink whose three write overloads ignore their arguments, so
 * any bytes written are dropped without error.
 */
package net.rim.utility.buffer;

import java.io.OutputStream;

class DiscardOutputStream extends OutputStream {
    final DiscardingSink owner;

    DiscardOutputStream( DiscardingSink owner ) {
        this.owner = owner;
    }

    @Override
    public void write( byte[] body ) {
    }

    @Override
    public void write( byte[] body, int offset, int count ) {
    }

    @Override
    public void write( int b ) {
    }
}
