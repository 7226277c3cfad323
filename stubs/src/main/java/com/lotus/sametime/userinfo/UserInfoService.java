package com.lotus.sametime.userinfo;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): queries of users' directory
 * details by field name.
 */
public interface UserInfoService {

    void addUserInfoListener(UserInfoListener listener);

    void removeUserInfoListener(UserInfoListener listener);

    void queryUser(STUser user, String[] fieldNames);
}
