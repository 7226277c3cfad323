package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.sync.SyncInfo;
import net.rim.utility.buffer2.Source2;

/**
 * The UserTile protocol object extends the SyncInfo protocol object by
 * providing the user tile.
 */
public interface UserTileSource extends SyncInfo
{
    /**
     * Returns the user tile hash.
     * @return The user tile hash.
     */
    String getUserTileHash();

    /**
     * Returns the user tile.
     * @return The user tile.
     */
    Source2 getUserTile2();

}
