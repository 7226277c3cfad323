package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;

/**
 * A message posted by a contact.
 */
public interface InboundMessage extends SyncChange
{
    String getId();

    long getTimestamp();

    String getFrom();

    /**
     * The body arrives as one object; outbound messages set type and text separately.
     */
    ObjectMeta getBody();
}
