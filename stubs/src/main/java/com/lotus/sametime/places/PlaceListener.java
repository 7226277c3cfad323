package com.lotus.sametime.places;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the events of a place.
 */
public interface PlaceListener {

    void entered(PlaceEvent event);

    void enterFailed(PlaceEvent event);

    void left(PlaceEvent event);

    void sectionAdded(PlaceEvent event);

    void sectionRemoved(PlaceEvent event);

    void activityAdded(PlaceEvent event);

    void activityRemoved(PlaceEvent event);

    void addActivityFailed(PlaceEvent event);

    void invite15UserFailed(PlaceEvent event);

    void addAllowedUsersFailed(PlaceEvent event);

    void removeAllowedUsersFailed(PlaceEvent event);
}
