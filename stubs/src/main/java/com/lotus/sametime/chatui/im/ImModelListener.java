package com.lotus.sametime.chatui.im;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the typing of the people of a
 * meeting chat.
 */
public interface ImModelListener {

    void responseStarted(STUser user);

    void responseCleared(STUser user);
}
