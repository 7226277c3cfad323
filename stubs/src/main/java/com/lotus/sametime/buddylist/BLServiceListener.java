package com.lotus.sametime.buddylist;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the events of the buddy list
 * service.
 */
public interface BLServiceListener {

    void serviceAvailable(BLEvent event);

    void serviceUnavailable(BLEvent event);

    void blRetrieveSucceeded(BLEvent event);

    void blRetrieveFailed(BLEvent event);

    void blSetSucceeded(BLEvent event);

    void blSetFailed(BLEvent event);

    void blUpdated(BLEvent event);

    void blOverflowed(BLEvent event);
}
