/*
 * run receives the Progress and may fail with IDEError; stop is the call that asks a running job
 * to end.
 */
package net.rim.ide;

/**
 * Work run under a Progress dialog, which may be stopped by the user.
 */
interface ProgressRunnable
{
    void run(Progress progress) throws IDEError;

    void stop();
}
