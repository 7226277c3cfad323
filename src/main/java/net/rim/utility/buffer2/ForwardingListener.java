/*
 * Relays error and suspend events to the owner reader's context; only these two callbacks are
 * overridden.
 */
package net.rim.utility.buffer2;

/**
 * Forward events to the owner's context.
 */
class ForwardingListener extends TransferListenerAdapter {
    final PlainSourceReader owner;

    ForwardingListener(final PlainSourceReader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError(final Throwable t) {
        owner.getContext().onError(t);
    }

    @Override
    public void onSuspend() {
        owner.getContext().onSuspend();
    }
}
