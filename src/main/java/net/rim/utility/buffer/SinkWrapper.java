/*
 * Adapts a ByteOutput to the richer sink API by forwarding single and bulk writes and the
 * remaining count, leaving all other operations to the inherited class.
 */
package net.rim.utility.buffer;

final class SinkWrapper extends AbstractByteBuffer {

    final ByteOutput sink;

    SinkWrapper( ByteOutput sink ) {
        this.sink = sink;
    }

    @Override
    public void write( byte[] buffer, int offset, int length ) {
        sink.write( buffer, offset, length );
    }

    @Override
    public void writeByte( byte value ) {
        sink.writeByte( value );
    }

    @Override
    public int remaining() {
        return sink.remaining();
    }

}
