package com.lotus.sametime.lookup;

import com.lotus.sametime.core.types.STObject;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the result of a name
 * resolution: one match, several, or the reason of a failure.
 */
public class ResolveEvent {

    private final STObject[] resolvedList;

    private final int reason;

    ResolveEvent(STObject[] resolvedList, int reason) {
        this.resolvedList = resolvedList;
        this.reason = reason;
    }

    public STObject getResolved() {
        return resolvedList != null && resolvedList.length == 1 ? resolvedList[0] : null;
    }

    public STObject[] getResolvedList() {
        return resolvedList;
    }

    public int getReason() {
        return reason;
    }
}
