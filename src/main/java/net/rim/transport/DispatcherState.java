/*
 * Lifecycle states of a selector dispatcher, moving from READY to DONE.
 */
package net.rim.transport;

enum DispatcherState
{
    READY,
    STARTED,
    STOPPING,
    ABORTING,
    DONE;

    public static DispatcherState fromName(String name)
    {
        return DispatcherState.valueOf(DispatcherState.class, name);
    }
}
