/*
 * Sync controller for profile requests; LoginTask always adds display name and personal status,
 * and the avatar field only when fullSync is set.
 */
package net.rim.protocol.im.service.profile;

import net.rim.protocol.im.service.sync.SyncController;

public interface ProfileOptions extends SyncController {

    public static final int FLAG_BIT1 = 0x01;
    public static final int FLAG_BIT2 = 0x02;
    public static final int FLAG_BIT3 = 0x04;

    public void addDisplayNameField();

    public void addPersonalStatusField();

    public void addAvatarField();
}
