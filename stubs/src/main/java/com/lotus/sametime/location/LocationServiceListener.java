package com.lotus.sametime.location;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the locations of watched users
 * and of this one.
 */
public interface LocationServiceListener {

    void locationChanged(LocationEvent event);

    void locationRemoved(LocationEvent event);

    void myLocationChanged(LocationEvent event);

    void myLocationRemoved(LocationEvent event);

    void myLocationChangeFailed(LocationEvent event);

    void myLocationRemovedFailed(LocationEvent event);

    void serviceAvailable(LocationEvent event);

    void serviceUnavailable(LocationEvent event);
}
