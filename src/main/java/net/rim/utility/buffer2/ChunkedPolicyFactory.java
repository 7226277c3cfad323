/*
 * Its create() returns a new BufferFactory on every call.
 */
package net.rim.utility.buffer2;

final class ChunkedPolicyFactory implements PolicyFactory {

    @Override
    public final ChannelPolicy create() {
        return new BufferFactory();
    }

}
