/*
 * Parses a user-details attribute collection into name, DN, status and message fields, and derives
 * presence from the status code. The constructor unwraps one level when the first attribute holds
 * a nested list (value type 9). It then reads each known tag with findByTag, leaving "" defaults
 * for absent ones, calls updateRole, and keeps the collection it read from. getDisplayName and
 * getFullDisplayName each return the first non-empty name in a fixed order; Contact uses the
 * latter for its display name and getCommonName for its value. Among the setters, only setStatus
 * re-derives online and level.
 */
package net.rim.ippp.groupwise;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Vector;

public class UserDetails
{
   private int status = 0;
   private String messageBody = "";
   private String dn = "";
   private String commonName = "";
   private String authAttribute = "";
   private String givenName = "";
   private String surname = "";
   private String fullName = "";
   /**
    * Holds the collection that was actually read, which is the inner list when the constructor
    * unwrapped one, not necessarily the argument.
    */
   private AbstractCollection attributes = null;
   private boolean hasAuthAttribute;
   private boolean visible;
   private boolean selected;
   private Vector items = new Vector();
   private Vector subItems = new Vector();
   private boolean online;
   private int level;
   
   /**
    * Constructor to create a UserDetails object from its list
    * representation.
    */
   public UserDetails(AbstractCollection userDetails)
   {
      Iterator detailsIter = userDetails.iterator();
      if (detailsIter.hasNext())
      {
         ProtocolAttribute attribute = (ProtocolAttribute)detailsIter.next();
         // Only the first attribute is inspected. If it holds a nested list (type 9), that list
         // becomes the source of every tag below; otherwise the flat collection is read as is. An
         // empty collection leaves every field at its default.
         if (attribute.getValueType() == 9)
         {
            userDetails = (AbstractCollection)attribute.getValue();
         }
      }
      
      ProtocolAttribute attribute;
      
      attribute = ProtocolAttribute.findByTag("NM_A_SZ_AUTH_ATTRIBUTE", userDetails);
      if (attribute != null)
      {
         authAttribute = (String)attribute.getValue();
         // Records that the tag is present even when its value is an empty string.
         hasAuthAttribute = true;
      }
      attribute = ProtocolAttribute.findByTag("NM_A_SZ_DN", userDetails);
      if (attribute != null)
         dn = (String)attribute.getValue();
      attribute = ProtocolAttribute.findByTag("CN", userDetails);
      if (attribute != null)
         commonName = (String)attribute.getValue();
      attribute = ProtocolAttribute.findByTag("Given Name", userDetails);
      if (attribute != null)
         givenName = (String)attribute.getValue();
      attribute = ProtocolAttribute.findByTag("Surname", userDetails);
      if (attribute != null)
         surname = (String)attribute.getValue();
      attribute = ProtocolAttribute.findByTag("Full Name", userDetails);
      if (attribute != null)
         fullName = (String)attribute.getValue();
      attribute = ProtocolAttribute.findByTag("NM_A_SZ_STATUS", userDetails);
      // Status arrives as a string, and a non-numeric value throws NumberFormatException. When
      // absent it stays 0, which updateRole treats as offline at level 0.
      if (attribute != null)
         status = java.lang.Integer.parseInt((String)attribute.getValue());
         
      attribute = ProtocolAttribute.findByTag("NM_A_SZ_MESSAGE_BODY", userDetails);
      if (attribute != null)
         messageBody = (String)attribute.getValue();
         
      // Must run after status is parsed, so online and level match it.
      updateRole();
   
      attributes = userDetails;
   }
   
   // Derives the online flag and the presence level from the status code
   private void updateRole()
   {
      // Example: status 3 gives online at level 2; 4 or 5 give online at level 3; 1, 0 or any
      // other value give offline at level 0.
      switch (this.status)
      {
         case 1:
         {
            online = false;
            level = 0;
            break;
         }
         case 2:
         {
            online = true;
            level = 1;
            break;
         }
         case 3:
         {
            online = true;
            level = 2;
            break;
         }
         case 4:
         case 5:
         {
            online = true;
            level = 3;
            break;
         }
         default:
         {
            online = false;
            level = 0;
            break;
         }
      }
   }    

   // The online flag is not consulted
   public static int mapStatus(boolean online, int presStatus)
   {
      // Maps presStatus 1, 2 and 3 to status codes 2, 3 and 4, and any other value to 1. Example:
      // presStatus 2 gives 3, which updateRole reads as online at level 2.
      switch (presStatus)
      {
         case 1:
            return 2;
         case 2:
            return 3;
         case 3:
            return 4;
      }
      return 1;
   }

   public boolean hasAuthAttribute()
   {
      return hasAuthAttribute;
   }

   public void setHasAuthAttribute(boolean hasAuthAttribute)
   {
      this.hasAuthAttribute = hasAuthAttribute;
   }
   
   /**
    * Gets the user's common name
    * @return The user's common name
    */
   public String getCommonName()
   {
      return commonName;
   }

   /**
    * Sets the user's common name
    * @param commonName Common name to set the user's common name to
    */
   public void setCommonName(String commonName)
   {
      this.commonName = commonName;
   }
   
   public String getDisplayName()
   {
      // Order: auth attribute, full name, surname, common name, DN; the given name is never used.
      // Example: no auth attribute, an empty full name and surname "Smith" give "Smith".
      if (authAttribute.length() != 0)
         return authAttribute;
      else if (fullName.length() != 0)
         return fullName;
      else if (surname.length() != 0)
         return surname;
      else if (commonName.length() != 0)
         return commonName;
      else
         return dn;
   }
   
   public void setAuthAttribute(String authAttribute)
   {
      this.authAttribute = authAttribute;
   }

   public String getDn()
   {
      return dn;
   }

   /**
    * Sets the DN in this Details object
    * @param dn New DN to attach to this object
    */
   public void setDn(String dn)
   {
      this.dn = dn;
   }

   /**
    * Gets the original AbstractCollection object that was originally provided
    * to this object
    */
   public AbstractCollection getAttributes()
   {
      return attributes;
   }

   /**
    * @param attributes The attributes to set.
    */
   public void setAttributes(AbstractCollection attributes)
   {
      // The new collection is stored without being parsed, so the name, DN and status fields keep
      // their earlier values.
      this.attributes = attributes;
   }
   
   public String getGivenName()
   {
      return givenName;
   }
   
   public void setGivenName(String givenName)
   {
      this.givenName = givenName;
   }   
   
   public String getFullDisplayName()
   {
      // Same order as getDisplayName but without the auth attribute. Contact(UserDetails) takes
      // its display name from here.
      if (fullName.length() != 0)
         return fullName;
      else if (surname.length() != 0)
         return surname;
      else if (commonName.length() != 0)
         return commonName;
      else
         return dn;
   }
   
   public void setFullName(String fullName)
   {
      this.fullName = fullName;
   }   
   
   public String getSurname()
   {
      return surname;
   }
   
   public void setSurname(String surname)
   {
      this.surname = surname;
   }   
   
   public int getStatus()
   {
      return status;
   }     
   
   public void setStatus(int status)
   {
      this.status = status;
      // Keeps online and level in step with the new status.
      updateRole();
   }   
   
   public String getMessageBody()
   {
      return messageBody;
   }     
   
   public void setMessageBody(String messageBody)
   {
      this.messageBody = messageBody;
   }
   
   public boolean isOnline()
   {
      return online;   
   }
   
   public int getLevel()
   {
      return level;  
   }
   
   public boolean isVisible()
   {
      return visible;
   }
   
   public void setVisible(boolean visible)
   {
      this.visible = visible;
   }     
   
   public boolean isSelected()
   {
      return selected;
   }
   
   public void setSelected(boolean selected)
   {
      this.selected = selected;
   }  
   
   public Vector getItems()
   {
      return items;
   }
   
   public Vector getSubItems()
   {
      return subItems;
   }      
}
