/*
 * Exposes a contact group as an etag item whose entries, additions and removals all come from the
 * owning group's member map.
 */
package net.rim.protocol.im.service.soap.message;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.EtagItem;

// Delegates membership handling to the owning contact group.
class ContactGroupAdapter extends EtagItem {
   final ContactGroup owner;

   ContactGroupAdapter(ContactGroup owner, String id, String name) {
      // The superclass takes the name first and the id second.
      super(name, id);
      this.owner = owner;
   }

   @Override
   public Attribute2[] getEntries() {
      return this.owner.toMemberArray();
   }

   public boolean addMember(Attribute2 member) {
      return this.owner.canHandle(member);
   }

   public boolean removeMember(Attribute2 member) {
      return this.owner.matches(member);
   }
}
