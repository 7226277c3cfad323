package com.lotus.sametime.lookup;

import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the members of a directory
 * group, or the reason they could not be read.
 */
public class GroupContentEvent {

    private final STGroup group;

    private final STObject[] groupContent;

    private final int reason;

    GroupContentEvent(STGroup group, STObject[] groupContent, int reason) {
        this.group = group;
        this.groupContent = groupContent;
        this.reason = reason;
    }

    public STGroup getGroup() {
        return group;
    }

    public STObject[] getGroupContent() {
        return groupContent;
    }

    public int getReason() {
        return reason;
    }
}
