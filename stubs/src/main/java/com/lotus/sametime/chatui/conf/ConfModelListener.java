package com.lotus.sametime.chatui.conf;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the people of a meeting chat.
 */
public interface ConfModelListener {

    void userEntered(STUser user);

    void userLeft(STUser user);

    void invitationDeclined(STUser user, int reason);
}
