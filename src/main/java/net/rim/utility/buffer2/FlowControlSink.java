package net.rim.utility.buffer2;

/**
 * A sink that tracks suspension on the writer owned by a CompletionListener.
 */
class FlowControlSink extends AbstractSink {

    final CompletionListener owner;

    FlowControlSink(final CompletionListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void onResume() {
        // The flag is cleared before pump so the resumed writer is not seen as suspended.
        owner.owner.suspended = false;
        owner.owner.pump();
    }

    @Override
    protected void onSuspend() {
        owner.owner.suspended = true;
    }

    /**
     * Size and readiness come from the owning writer's type.
     */
    @Override
    public int size() {
        return owner.owner.getWriter().getType().size();
    }

    @Override
    public boolean isReady() {
        return owner.owner.getWriter().getType().isReady();
    }
}
