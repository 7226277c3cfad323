package com.lotus.sametime.post;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): posts of a registered type sent
 * to several users, who may answer them.
 */
public interface PostService {

    void registerPostType(int type);

    void unregisterPostType(int type);

    void addPostServiceListener(PostServiceListener listener);

    void removePostServiceListener(PostServiceListener listener);

    Post createPost(int type, String title, String message, int status, byte[] details, STUser[] receivers,
                    boolean responseAllowed);
}
