package com.lotus.sametime.buddylist;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the user's buddy list as the
 * community stores it.
 */
public interface BLService {

    void addBLServiceListener(BLServiceListener listener);

    void removeBLServiceListener(BLServiceListener listener);

    void getBuddyList();

    void setBuddyList(BL list);
}
