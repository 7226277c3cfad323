/*
 * Holds one contact group: its members, sort order and mobile visibility, plus a wrapped item that
 * exposes the group to other code. The wrapper type depends on whether streaming is enabled when
 * the group is built, and both wrapper types call back into this group for membership. Members are
 * keyed by their getGroup value, so adding and removing both go through that key.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.MspContactGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.BaseItem;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.session.ServiceHandle;

class ContactGroup implements ServiceHandle {
   static ContactGroup createOtherContacts() {
      return new ContactGroup("0", "Other Contacts");
   }

   static ContactGroup create(String id) {
      return new ContactGroup(id, null);
   }

   @Override
   public BaseItem getResult() {
      return this.group;
   }

   @Override
   public Iterable getItems() {
      // Returns a copy, so callers can iterate while members are added or removed.
      return new ArrayList(this.members.values());
   }

   @Override
   public Integer getCode() {
      return this.sortOrder;
   }

   void update(MspContactGroup group) {
      this.group.setName(group.getName());
      this.visibleOnMobile = !group.isIsNotMobileVisible();
   }

   void setSortOrder(Integer groupOrder) {
      this.sortOrder = groupOrder;
   }

   boolean isVisibleOnMobile() {
      return this.visibleOnMobile;
   }

   private final Map members;
   private final BaseItem group;
   private Integer sortOrder;
   private boolean visibleOnMobile;

   private ContactGroup(String id, String name) {
      this.visibleOnMobile = true;
      if (SessionConfig.isStreamingEnabled()) {
         group = new ContainerEntry(this, id, name);
      }
      else {
         group = new ContactGroupAdapter(this, id, name);
      }
      members = new HashMap();
      // New groups start visible on mobile with sort order 1 until update or setSortOrder change
      // them.
      sortOrder = 1;
   }

   final Attribute2[] toMemberArray() {
      return (Attribute2[]) members.values().toArray(new Attribute2[members.size()]);
   }

   @Override
   public boolean canHandle(Attribute2 member) {
      // A key already present rejects the member and leaves the map as it is; adding two members
      // with the same key returns true, then false. The cast requires each stored member to be a
      // ContactInfo.
      if (members.containsKey(member.getGroup())) {
         return false;
      }
      members.put(member.getGroup(), (ContactInfo) member);
      return true;
   }

   @Override
   public boolean matches(Attribute2 member) {
      return members.remove(member.getGroup()) != null;
   }
}
