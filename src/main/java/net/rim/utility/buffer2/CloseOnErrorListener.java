/*
 * Closes the owner's output when the transfer completes or fails, so the output is closed on
 * either ending.
 */
package net.rim.utility.buffer2;

/**
 * Closes the output buffer on completion / on error.
 */
final class CloseOnErrorListener extends TransferListenerAdapter {

    final BufferedSink owner;

    CloseOnErrorListener(final BufferedSink owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        owner.output.close();
    }

    @Override
    public void onError(final Throwable t) {
        owner.output.close();
    }
}
