package com.lotus.sametime.chatui.invitation;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): hands each invitation to a
 * meeting chat to its listener.
 */
public class InvitationManager {

    private InvitationListener listener;

    public synchronized void setListener(InvitationListener listener) {
        this.listener = listener;
    }

    public synchronized InvitationListener getListener() {
        return listener;
    }
}
