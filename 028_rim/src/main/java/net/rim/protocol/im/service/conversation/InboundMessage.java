package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.msp30.sync.SyncNotification;

/**
 * A message posted by a contact.
 */
public interface InboundMessage extends SyncNotification
{
    String getId();

    long getTimestamp();

    String getFrom();

    /**
     * The body arrives as one object; outbound messages set type and text separately.
     */
    MessageBody getBody();
}
