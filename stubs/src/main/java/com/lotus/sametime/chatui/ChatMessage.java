package com.lotus.sametime.chatui;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a message of a meeting chat and
 * its sender.
 */
public class ChatMessage {

    private final STUser user;

    private final String text;

    ChatMessage(STUser user, String text) {
        this.user = user;
        this.text = text;
    }

    public STUser getUser() {
        return user;
    }

    public String getText() {
        return text;
    }
}
