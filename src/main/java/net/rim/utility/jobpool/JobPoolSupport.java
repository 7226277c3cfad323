/*
 * Offers one static entry point and cannot be instantiated.
 */
package net.rim.utility.jobpool;

/**
 * Loads the shared default pools, so that they stand registered in their pool groups before a
 * layer registers its own pools beside them.
 */
public final class JobPoolSupport {

    private JobPoolSupport() {
    }

    public static void initialize() {
        // The returned pools are discarded; only the calls themselves matter.
        JobPool.getDefault();
        DelayedJobPool.getDefault2();
    }
}
