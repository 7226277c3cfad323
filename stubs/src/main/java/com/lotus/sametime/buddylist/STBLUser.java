package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a community user kept in a
 * private group; its buddy list id is the user id.
 */
public class STBLUser extends STUser implements BLUser {

    public STBLUser(STId id, String name, String desc, String nickName) {
        super(id, name, desc);
        setNickName(nickName);
    }

    public String getBLId() {
        return getId().getId();
    }
}
