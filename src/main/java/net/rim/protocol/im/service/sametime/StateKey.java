/*
 * Presence-state value: equals compares locked, hidden, priority and message, treats two null
 * messages as equal, and ignores pending and owner.
 */
package net.rim.protocol.im.service.sametime;

class StateKey
{
    boolean locked, hidden;
    int priority;
    boolean pending;
    String message;
    
    final BuddyPresenceTracker owner;

    StateKey( BuddyPresenceTracker owner )
    {
        this.owner = owner;
        // message starts as an empty string, not null.
        message = "";
    }
    
    public boolean equals(Object other)
    {
        if (!(other instanceof StateKey)) return false;
        StateKey obj = (StateKey)other;
        return (obj.locked == locked) &&
            (obj.hidden == hidden) &&
            (obj.priority == priority) &&
            ((message == null && obj.message == null) ||
            (message != null && message.equals(obj.message)));
    }

}
