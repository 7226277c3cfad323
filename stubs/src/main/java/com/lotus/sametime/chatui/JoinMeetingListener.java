package com.lotus.sametime.chatui;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a listener of the chat window
 * toolkit; the stand-in opens no windows, so it is never called.
 */
public interface JoinMeetingListener {
}
