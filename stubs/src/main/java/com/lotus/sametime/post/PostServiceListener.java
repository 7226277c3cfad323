package com.lotus.sametime.post;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): told of posts other users send
 * to this one.
 */
public interface PostServiceListener {

    void posted(PostEvent event);
}
