package com.lotus.sametime.location;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the location of this user and
 * of watched ones.
 */
public interface LocationService {

    void addLocationServiceListener(LocationServiceListener listener);

    void addWatchedUser(STUser user);

    void removeWatchedUser(STUser user);

    void setMyLocation(Location location);
}
