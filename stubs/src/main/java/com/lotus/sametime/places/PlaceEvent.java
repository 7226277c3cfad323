package com.lotus.sametime.places;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): an event of a place, with the
 * section it concerns or the reason of a failure.
 */
public class PlaceEvent {

    private final Section section;

    private final int reason;

    private boolean consumed;

    PlaceEvent(Section section, int reason) {
        this.section = section;
        this.reason = reason;
    }

    public Section getSection() {
        return section;
    }

    public int getReason() {
        return reason;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
