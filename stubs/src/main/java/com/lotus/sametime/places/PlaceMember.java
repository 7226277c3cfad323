package com.lotus.sametime.places;

import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a user in a place.
 */
public abstract class PlaceMember extends STUser {

    private final Place place;

    PlaceMember(Place place, STId id, String name, String desc) {
        super(id, name, desc);
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
