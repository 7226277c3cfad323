package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.types.STId;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a group of the community
 * directory kept in a buddy list; its members come from the directory.
 */
public class PublicGroup extends BLGroup {

    public PublicGroup(STId id, String name, String desc, boolean open) {
        super(id.getId(), id, name, desc, open);
    }
}
