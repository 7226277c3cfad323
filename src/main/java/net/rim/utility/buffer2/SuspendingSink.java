/*
 * Sink side of a PipePair that is always ready and reports the pair's bufferSize. Suspend and
 * resume become suspending or resuming reads on the source of the pair's sink stage.
 */
package net.rim.utility.buffer2;

/**
 * The sink exposed by a PipePair.
 */
final class SuspendingSink extends AbstractSink {
    final PipePair owner;

    SuspendingSink(final PipePair owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    protected void onSuspend() {
        owner.sink.requireSource().suspendRead();
    }

    @Override
    protected void onResume() {
        owner.sink.requireSource().resumeRead();
    }

    @Override
    public int size() {
        return owner.bufferSize;
    }
}
