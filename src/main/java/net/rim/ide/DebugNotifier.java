package net.rim.ide;

/**
 * Told by the debugger about the program it runs.
 */
interface DebugNotifier
{
    /**
     * The program stopped (at a breakpoint, a step or an exception).
     */
    void programStopped();

    /**
     * The program has been running for a while without stopping.
     */
    void programRanForAWhile();
}
