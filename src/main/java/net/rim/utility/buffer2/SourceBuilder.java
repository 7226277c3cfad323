/*
 * Narrows the return type of build to Source2 for read-side builders.
 */
package net.rim.utility.buffer2;

/**
 * Builder of the read side of a transfer.
 */
public abstract class SourceBuilder extends ChannelBuilder {

    @Override
    public abstract Source2 build();
}
