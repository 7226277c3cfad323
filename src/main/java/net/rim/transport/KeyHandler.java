/*
 * Both callbacks take no arguments and return nothing, so each handler holds its own state.
 */
package net.rim.transport;

/**
 * The work attached to a selection key: dispatched when the key is ready, destroyed when the key
 * is cancelled.
 */
public interface KeyHandler
{
    void dispatch();

    void destroy();
}
