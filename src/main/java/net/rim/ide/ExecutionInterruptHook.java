/*
 * Called once the debugger has interrupted the running program, so the debugger's pending work can
 * run.
 */
package net.rim.ide;

/**
 * Work the debugger does once it has interrupted the running program.
 */
interface ExecutionInterruptHook
{
    void onInterrupt() throws IDEError;
}
