package com.lotus.sametime.post;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a post that came, or a
 * receiver's answer to one (its user, code and message).
 */
public class PostEvent {

    private final Post post;

    private final STUser postedUser;

    private final int reason;

    private final String responseMessage;

    private boolean consumed;

    PostEvent(Post post, STUser postedUser, int reason, String responseMessage) {
        this.post = post;
        this.postedUser = postedUser;
        this.reason = reason;
        this.responseMessage = responseMessage;
    }

    public Post getPost() {
        return post;
    }

    public STUser getPostedUser() {
        return postedUser;
    }

    public int getReason() {
        return reason;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
