package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.sync.SyncInfo;

/**
 * The reply to a role list update.
 */
public interface RoleMapNotification extends SyncInfo
{
}
