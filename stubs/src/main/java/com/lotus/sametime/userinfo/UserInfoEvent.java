package com.lotus.sametime.userinfo;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the details of a user, or the
 * failure to read them.
 */
public class UserInfoEvent {

    private final STUser userId;

    private final UserInfoField[] queryResult;

    UserInfoEvent(STUser userId, UserInfoField[] queryResult) {
        this.userId = userId;
        this.queryResult = queryResult;
    }

    public STUser getUserId() {
        return userId;
    }

    public UserInfoField[] getQueryResult() {
        return queryResult;
    }
}
