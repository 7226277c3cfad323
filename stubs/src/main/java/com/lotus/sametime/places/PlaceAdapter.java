package com.lotus.sametime.places;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a place listener that ignores
 * every event.
 */
public class PlaceAdapter implements PlaceListener {

    public void entered(PlaceEvent event) {
    }

    public void enterFailed(PlaceEvent event) {
    }

    public void left(PlaceEvent event) {
    }

    public void sectionAdded(PlaceEvent event) {
    }

    public void sectionRemoved(PlaceEvent event) {
    }

    public void activityAdded(PlaceEvent event) {
    }

    public void activityRemoved(PlaceEvent event) {
    }

    public void addActivityFailed(PlaceEvent event) {
    }

    public void invite15UserFailed(PlaceEvent event) {
    }

    public void addAllowedUsersFailed(PlaceEvent event) {
    }

    public void removeAllowedUsersFailed(PlaceEvent event) {
    }
}
