package com.lotus.sametime.places;

import com.lotus.sametime.core.types.STId;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): another user in a place.
 */
public class UserInPlace extends PlaceMember {

    UserInPlace(Place place, STId id, String name, String desc) {
        super(place, id, name, desc);
    }
}
