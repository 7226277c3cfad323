/*
 * Collects a TransferFuture and a ChannelPolicy for subclasses whose build() assembles the pipe.
 * withLock and withBuffer set the same field, as do withPolicy and withHandler, so the last call
 * of each pair wins. withPolicy runs its factory at once.
 */
package net.rim.utility.buffer2;

import java.util.concurrent.locks.Lock;

/**
 * A builder-style DSL for creating buffer pipes.
 */
public abstract class ChannelBuilder {

    protected TransferFuture buffer;
    protected ChannelPolicy handler;

    public ChannelBuilder withLock(final Lock lock) {
        buffer = new TransferFuture(lock);
        return this;
    }

    public ChannelBuilder withBuffer(final TransferFuture context) {
        buffer = context;
        return this;
    }

    public ChannelBuilder withPolicy(final PolicyFactory factory) {
        this.handler = factory.create();
        return this;
    }

    public ChannelBuilder withHandler(final ChannelPolicy handler) {
        this.handler = handler;
        return this;
    }

    public abstract Object build();
}
