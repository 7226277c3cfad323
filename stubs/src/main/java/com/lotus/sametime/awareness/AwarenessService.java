package com.lotus.sametime.awareness;

import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the status of watched users.
 */
public interface AwarenessService {

    WatchList createWatchList();

    STUserStatus findUserStatus(STUser user);

    void setAttrFilter(int[] attributeKeys);

    void changeMyAttr(STExtendedAttribute attribute);
}
