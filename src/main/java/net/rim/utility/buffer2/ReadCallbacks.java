/*
 * Couples source events to the reader. Readiness installs a ReaderAdapter and starts reading, and
 * errors fail the source. Credit restarts a suspended read only once a full buffer fits.
 */
package net.rim.utility.buffer2;

/**
 * Callbacks to listen for source ready and resume upstream.
 */
class ReadCallbacks extends TransferListenerAdapter {
    final PlainSourceReader owner;

    ReadCallbacks(final PlainSourceReader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReady() {
        owner.source.setSink(new ReaderAdapter(owner));
        owner.source.resumeRead();
    }

    @Override
    public void onError(Throwable t) {
        owner.source.fail(t);
    }

    @Override
    public void onCredit(int credit) {
        if (!owner.isReadSuspended()) {
            return;
        }
        final int maxSize = owner.innerReader().asSizeProvider().maxSize();
        // For example, maxSize 4096 with 3000 bytes of room keeps reading suspended.
        if (owner.plainWriteView().remaining() >= maxSize) {
            owner.source.resumeRead();
        }
    }
}
