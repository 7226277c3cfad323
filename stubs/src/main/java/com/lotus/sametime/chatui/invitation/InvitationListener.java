package com.lotus.sametime.chatui.invitation;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): told of invitations to meeting
 * chats.
 */
public interface InvitationListener {

    void invitedToMeeting(Invitation invitation, boolean multiChat);
}
