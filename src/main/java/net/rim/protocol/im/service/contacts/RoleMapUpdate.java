package net.rim.protocol.im.service.contacts;

import java.util.List;

import net.rim.protocol.im.service.session.AbstractServiceRequest;
import net.rim.protocol.im.service.sync.SyncChange;

/**
 * This interface provides a definition for a protocol object which contains a role map
 * and its role list items.
 */
public interface RoleMapUpdate extends SyncChange
{
    /**
     * Returns the RolemapService.
     * @return the RolemapService.
     */
    AbstractServiceRequest getRoleMap();

    /**
     * Returns the role list items present in the container.
     * @return the role list items.
     */
    List getRoleListItems();

}
