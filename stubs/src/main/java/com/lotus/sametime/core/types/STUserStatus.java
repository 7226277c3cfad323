package com.lotus.sametime.core.types;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a user's status type (0 is
 * offline) with its description.
 */
public class STUserStatus {

    private short statusType;

    private final int time;

    private final String statusDescription;

    public STUserStatus(short statusType, int time, String statusDescription) {
        this.statusType = statusType;
        this.time = time;
        this.statusDescription = statusDescription;
    }

    public short getStatusType() {
        return statusType;
    }

    public void setStatusType(short statusType) {
        this.statusType = statusType;
    }

    public String getStatusDescription() {
        return statusDescription;
    }
}
