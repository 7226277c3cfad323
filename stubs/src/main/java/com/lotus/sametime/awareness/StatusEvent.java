package com.lotus.sametime.awareness;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a status change of a watched
 * user.
 */
public class StatusEvent {

    private final STUser user;

    private boolean consumed;

    StatusEvent(STUser user) {
        this.user = user;
    }

    public STUser getUser() {
        return user;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
