/*
 * Item entry that hands its member list and its attribute checks to the ContactGroup passed in at
 * construction.
 */
package net.rim.protocol.im.service.soap.message;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.BaseItem;

class ContainerEntry
extends BaseItem
{
    /** Handler source data */
    final ContactGroup owner;

    ContainerEntry(final ContactGroup owner, final String handle, final String name)
    {
        // The superclass takes name first and handle second, the reverse of this constructor's
        // parameter order.
        super(name, handle);
        this.owner = owner;
    }

    @Override
    public Attribute2[] getEntries()
    {
        return owner.toMemberArray();
    }

    public boolean canHandle(final Attribute2 attribute)
    {
        return owner.canHandle(attribute);
    }

    public boolean matches(final Attribute2 attribute)
    {
        return owner.matches(attribute);
    }
}
