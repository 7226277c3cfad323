/*
 * A roster entry built either from a UserDetails record or from a protocol attribute list (object
 * id, parent id, sequence number, display name, DN and nested user details); writeTo writes it
 * back in attribute form. Identity rests only on objectId, since equals and hashCode both use it,
 * so Conversation's member vector and pending set treat contacts with the same id as one. getValue
 * returns the common name when known and otherwise the numeric id, and Conversation.findMember
 * matches against it.
 */
package net.rim.ippp.groupwise;

import java.util.AbstractCollection;

import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;

public class Contact extends BaseSetting
{
   private int objectId;
   private int parentId;
   private int sequenceNumber;
   private String dn;
   private String displayName;
   private UserDetails userDetails;

   @Override
   public boolean equals(Object other)
   {
      // The argument is cast directly. A non-Contact argument throws ClassCastException, and null
      // throws NullPointerException.
      Contact rhs = (Contact)other;
      return objectId == rhs.objectId;
   }

   @Override
   public int hashCode()
   {
      return objectId;
   }
   
   public Contact(UserDetails userDetails)
   {
      this.userDetails = userDetails;
      this.dn = userDetails.getDn();
      this.displayName = userDetails.getFullDisplayName();
      // UserDetails does not override hashCode, so this is its identity hash. Two contacts built
      // this way are equal only when built from the same details object.
      this.objectId = userDetails.hashCode();
   }
   
   public Contact(AbstractCollection attributes)
   {
      // Numeric fields arrive as strings and are parsed. A missing tag leaves the field at 0, and
      // a non-numeric value throws NumberFormatException.
      ProtocolAttribute attr = ProtocolAttribute.findByTag("NM_A_SZ_OBJECT_ID", attributes);
      if (attr != null)
         this.objectId = java.lang.Integer.parseInt((String)attr.getValue());

      attr = ProtocolAttribute.findByTag("NM_A_SZ_PARENT_ID", attributes);
      if (attr != null)
         this.parentId = java.lang.Integer.parseInt((String)attr.getValue());

      attr = ProtocolAttribute.findByTag("NM_A_SZ_SEQUENCE_NUMBER", attributes);
      if (attr != null)
         this.sequenceNumber = java.lang.Integer.parseInt((String)attr.getValue());

      // Display name and DN default to "", so getName and getDn do not return null for contacts
      // built from attributes.
      attr = ProtocolAttribute.findByTag("NM_A_SZ_DISPLAY_NAME", attributes);
      if (attr != null)
         this.displayName = (String)attr.getValue();
      else
         this.displayName = "";
      
      attr = ProtocolAttribute.findByTag("NM_A_SZ_DN", attributes);
      if (attr != null)
         this.dn = (String)attr.getValue();
      else
         this.dn = "";
      
      //Get details
      attr = ProtocolAttribute.findByTag("NM_A_FA_USER_DETAILS", attributes);
      if (attr != null)
      {
         userDetails = new UserDetails((AbstractCollection)attr.getValue());
         // Nested details that carry no DN of their own inherit the contact's DN. For that reason
         // the DN must be read before this step.
         if (userDetails.getDn().length() == 0)
            userDetails.setDn(dn);
      }
      else
      {
         userDetails = null;
      }
   }
   
   public UserDetails getUserDetails()
   {
      return userDetails;
   }
   
   public void setUserDetails(UserDetails userDetails)
   {
      this.userDetails = userDetails;
   }
   
   public int getParentId()
   {
      return parentId;
   }
   
   public void setParentId(int parentId)
   {
      this.parentId = parentId;
   }
   
   @Override
   public boolean isGroup()
   {
      return false;
   }
   
   public String getName()
   {
      return displayName;
   }
   
   public void setDisplayName(String displayName)
   {
      this.displayName = displayName;
   }
   
   public String getObjectIdString()
   {
      return Integer.toString(objectId);
   }
   
   public String getValue()
   {
      // Example: common name "jsmith" gives "jsmith". With no details, or an empty common name,
      // and objectId 42, the result is "42".
      if (userDetails != null && userDetails.getCommonName().length() > 0)
         return userDetails.getCommonName();
      else
         return Integer.toString(objectId);
   }

   public String getDn()
   {
      return dn;
   }
   
   public boolean isHidden()
   {
      return false;
   }
   
   public boolean isEnabled()
   {
      return false;
   }   
   
   /**
    * Sets the sequence number for this contact
    * @param seq New sequence number to set for the contact
    */
   public void setSequenceNumber(int seq)
   {
      sequenceNumber = seq;
   }   


   /**
    * Contacts always write type "2", whereas Folder.writeTo writes "1". Display name and DN are
    * left out when null, which can happen after setDisplayName(null).
    */
   public void writeTo(AbstractCollection attributes)
   {
      attributes.add(new ProtocolAttribute("NM_A_SZ_OBJECT_ID", 
         Integer.toString(objectId)));
      attributes.add(new ProtocolAttribute("NM_A_SZ_PARENT_ID", 
         Integer.toString(parentId)));
      attributes.add(new ProtocolAttribute("NM_A_SZ_SEQUENCE_NUMBER", 
         Integer.toString(sequenceNumber)));
      attributes.add(new ProtocolAttribute("NM_A_SZ_TYPE", "2"));
      if (displayName != null)
      {
         attributes.add(new ProtocolAttribute("NM_A_SZ_DISPLAY_NAME", displayName));  
      }
      if (dn != null)
      {
         attributes.add(new ProtocolAttribute("NM_A_SZ_DN", dn));  
      }         
   }
}
