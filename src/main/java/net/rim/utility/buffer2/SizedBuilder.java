package net.rim.utility.buffer2;

/**
 * Builder for stages with fixed-size intermediate buffers.
 */
public abstract class SizedBuilder extends ChannelBuilder {

    /**
     * Defaults to 4096 bytes unless withBufferSize overrides it.
     */
    protected int bufferSize = 4096;

    public ChannelBuilder withBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }
}
