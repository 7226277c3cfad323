package com.lotus.sametime.location;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a watched user's location, or
 * its removal.
 */
public class LocationEvent {

    private final STUser user;

    private final Location location;

    private boolean consumed;

    LocationEvent(STUser user, Location location) {
        this.user = user;
        this.location = location;
    }

    public STUser getSTUser() {
        return user;
    }

    public Location getLocation() {
        return location;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
