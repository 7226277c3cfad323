package com.lotus.sametime.awareness;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): told when a watched user's
 * status changes.
 */
public interface StatusListener {

    void userStatusChanged(StatusEvent event);

    void groupCleared(StatusEvent event);
}
