/*
 * Declares the change that reports the end of a call, keyed by call id, naming the contact who
 * left when only one left.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;

/**
 * The server ended a call, or a contact left it.
 */
public interface ConversationEnd extends SyncChange
{
    String getCallId();

    /**
     * The contact who left, or null when the whole call ended.
     */
    String getFrom();
}
