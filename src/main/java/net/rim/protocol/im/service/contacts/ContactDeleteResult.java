package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.sync.SyncChange;

/**
 * The reply to a contact delete.
 */
public interface ContactDeleteResult extends SyncChange
{
}
