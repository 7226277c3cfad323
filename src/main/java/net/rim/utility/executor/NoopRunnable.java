package net.rim.utility.executor;

/**
 * runnable that does nothing
 */
final class NoopRunnable implements Runnable {

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // no-op
    }
}
