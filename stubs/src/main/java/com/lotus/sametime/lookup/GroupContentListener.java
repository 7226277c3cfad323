package com.lotus.sametime.lookup;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the answer to a query of a
 * directory group's members.
 */
public interface GroupContentListener {

    void groupContentQueried(GroupContentEvent event);

    void queryGroupContentFailed(GroupContentEvent event);
}
