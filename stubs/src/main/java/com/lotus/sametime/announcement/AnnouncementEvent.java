package com.lotus.sametime.announcement;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): an announcement, its sender and
 * text, and whether it may be answered.
 */
public class AnnouncementEvent {

    private final STUser sender;

    private final String msgText;

    private final boolean responseAllowed;

    private boolean consumed;

    AnnouncementEvent(STUser sender, String msgText, boolean responseAllowed) {
        this.sender = sender;
        this.msgText = msgText;
        this.responseAllowed = responseAllowed;
    }

    public STUser getSender() {
        return sender;
    }

    public String getMsgText() {
        return msgText;
    }

    public boolean isResponseAllowed() {
        return responseAllowed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
