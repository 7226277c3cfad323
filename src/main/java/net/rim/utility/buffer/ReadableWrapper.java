/*
 * Gives any plain ByteSource the full markable API by forwarding the four primitives to it.
 * Everything else is inherited from AbstractReadableBuffer, which builds the unsigned reads,
 * transfers and mark handling on those calls.
 */
package net.rim.utility.buffer;

final class ReadableWrapper extends AbstractReadableBuffer {

    final ByteSource source;

    ReadableWrapper( ByteSource source ) {
        this.source = source;
    }

    @Override
    public void readInto( byte[] into, int offset, int length ) {
        source.readInto( into, offset, length );
    }

    @Override
    public byte readByte() {
        return source.readByte();
    }

    @Override
    public void skip( int len ) {
        source.skip( len );
    }

    @Override
    public int remaining() {
        return source.remaining();
    }

    @Override
    public MarkableByteSource reset() {
        return this;
    }
}
