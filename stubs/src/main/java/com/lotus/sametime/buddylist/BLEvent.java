package com.lotus.sametime.buddylist;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): an event of the buddy list
 * service, with the list where one came.
 */
public class BLEvent {

    private final BL bl;

    private boolean consumed;

    BLEvent(BL bl) {
        this.bl = bl;
    }

    public BL getBL() {
        return bl;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
