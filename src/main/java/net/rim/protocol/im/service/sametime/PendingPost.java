/*
 * Groups a Sametime post with its registry, chat and message id, so they travel as one value.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.post.Post;

class PendingPost
{
    final PlaceRegistry registry;
    Post post;
    SessionLoginPlace chat;
    String messageId;

    PendingPost( PlaceRegistry registry, SessionLoginPlace chat, String id, Post post )
    {
        this.registry = registry;
        this.chat = chat;
        messageId = id;
        this.post = post;
    }
}
