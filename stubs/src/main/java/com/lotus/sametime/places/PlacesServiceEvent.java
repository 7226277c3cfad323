package com.lotus.sametime.places;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a change of the places
 * service.
 */
public class PlacesServiceEvent {
}
