package com.lotus.sametime.buddylist;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a user entry of a private
 * buddy list group.
 */
public interface BLUser {

    String getBLId();

    void setNickName(String nickName);
}
