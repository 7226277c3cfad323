package net.rim.utility.executor;

/**
 * A runnable that delivers a timeout to a callback.
 */
class CallbackRunner implements Runnable {

    final ResultFuture future;
    final ResultHolder callback;

    CallbackRunner(final ResultFuture future, final ResultHolder callback) {
        this.future = future;
        this.callback = callback;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // ResultFuture pairs this with a OnceCallback, so a timeout that fires after completion is
        // ignored.
        callback.onTimeout(future);
    }

}
