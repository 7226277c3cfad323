/*
 * Its create() returns a new TempFilePolicy on every call.
 */
package net.rim.utility.buffer2;

final class DefaultPolicyFactory implements PolicyFactory {

    @Override
    public final ChannelPolicy create() {
        return new TempFilePolicy();
    }

}
