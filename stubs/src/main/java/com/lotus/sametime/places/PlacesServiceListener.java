package com.lotus.sametime.places;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): told when the places service
 * comes and goes.
 */
public interface PlacesServiceListener {

    void serviceAvailable(PlacesServiceEvent event);

    void serviceUnavailable(PlacesServiceEvent event);
}
