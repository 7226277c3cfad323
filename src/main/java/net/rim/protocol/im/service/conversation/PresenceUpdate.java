/*
 * A sync cursor request that carries only a new presence status text.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncCursor;

/**
 * Presence status update.
 */
public  interface  PresenceUpdate extends SyncCursor
{
   void setStatusText(final String statusText);
}
