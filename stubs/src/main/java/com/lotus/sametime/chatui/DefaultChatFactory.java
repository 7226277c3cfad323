package com.lotus.sametime.chatui;

import com.lotus.sametime.core.comparch.STSession;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): builds the view of each meeting
 * chat the chat component opens; this one shows nothing.
 */
public class DefaultChatFactory {

    protected final STSession session;

    public DefaultChatFactory(STSession session) {
        this.session = session;
    }

    public void createView(ChatModel model, String text, boolean doLogging) {
    }
}
