package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a group of a buddy list, known
 * in the list by its buddy list id.
 */
public abstract class BLGroup extends STGroup {

    private final String blId;

    private final boolean open;

    protected BLGroup(String blId, STId id, String name, String desc, boolean open) {
        super(id, name, desc);
        this.blId = blId;
        this.open = open;
    }

    public String getBLId() {
        return blId;
    }

    public boolean isOpen() {
        return open;
    }
}
