package com.lotus.sametime.userinfo;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the answers to queries of
 * users' directory details.
 */
public interface UserInfoListener {

    void userInfoQueried(UserInfoEvent event);

    void userInfoQueryFailed(UserInfoEvent event);
}
