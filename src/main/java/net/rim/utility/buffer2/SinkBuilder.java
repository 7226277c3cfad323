/*
 * Narrows the return type of build to BufferSink for write-side builders.
 */
package net.rim.utility.buffer2;

/**
 * Builder of the write side of a transfer.
 */
public abstract class SinkBuilder extends ChannelBuilder {

    @Override
    public abstract BufferSink build();
}
