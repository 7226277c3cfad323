package com.lotus.sametime.post;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the answers of the receivers of
 * a post.
 */
public interface PostListener {

    void userResponded(PostEvent event);

    void sendToUserFailed(PostEvent event);
}
