package com.lotus.sametime.chatui.invitation;

import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.post.Post;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): an invitation to a meeting
 * chat, as the post that brought it.
 */
public class Invitation {

    /** The answer that accepts an invitation; any other declines it. */
    public static final int ACCEPTED = 0;

    private final Post post;

    private final STUser inviter;

    private final MeetingInfo meetingInfo;

    public Invitation(Post post, STUser inviter, MeetingInfo meetingInfo) {
        this.post = post;
        this.inviter = inviter;
        this.meetingInfo = meetingInfo;
    }

    public MeetingInfo getMeetingInfo() {
        return meetingInfo;
    }

    public STUser getInviter() {
        return inviter;
    }

    public String getInviteMessage() {
        return post.getMessage();
    }

    public void accept() {
        post.respond(ACCEPTED, "");
    }

    public void decline(int reason) {
        post.respond(reason == ACCEPTED ? -1 : reason, "");
    }
}
