package com.lotus.sametime.chatui;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the messages of a meeting chat.
 */
public interface ChatModelListener {

    void messageReceived(ChatMessage message);
}
