/*
 * A contact-list folder that collects BaseSettings through accepts and writes itself out as
 * protocol attributes. parseFolders builds the folder list from a server attribute collection. It
 * always places a root folder first (id 0, named "GroupWise"), followed by one Folder per
 * NM_A_FA_FOLDER attribute. The key is the display name, and the value is the object id as a
 * string.
 */
package net.rim.ippp.groupwise;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;

public class Folder extends ValueGroup
{
   private int objectId;
   private int sequenceNumber;
   private String name;
   private Vector children;
   
   public static Vector parseFolders(AbstractCollection attributes)
   {
      Vector items = new Vector();
      // The root folder always sits at index 0, so the result is never empty. Example: two
      // NM_A_FA_FOLDER attributes give a vector of three.
      items.add(new Folder());
      
      Iterator folderIter = ProtocolAttribute.filterByTag("NM_A_FA_FOLDER", attributes).iterator();
      while (folderIter.hasNext())
      {
         ProtocolAttribute attribute = (ProtocolAttribute)folderIter.next();
         items.add(new Folder((AbstractCollection)attribute.getValue()));
      }
      
      return items;
   }
   
   public Folder()
   {
      objectId = 0;
      sequenceNumber = 0;
      name = "GroupWise";
      children = new Vector();
   }
   
   public Folder(Folder copyMe)
   {
      objectId = copyMe.objectId;
      sequenceNumber = copyMe.sequenceNumber;
      name = copyMe.name;
      // The clone is shallow: the copy gets its own list, but the child objects are shared.
      children = (Vector)copyMe.children.clone();
   }   
   private Folder(AbstractCollection attributes)
   {
      //Get the folder information
      ProtocolAttribute attribute = ProtocolAttribute.findByTag("NM_A_SZ_OBJECT_ID", attributes);
      if (attribute != null)
         this.objectId = java.lang.Integer.parseInt((String)attribute.getValue());
 
      attribute = ProtocolAttribute.findByTag("NM_A_SZ_SEQUENCE_NUMBER", attributes);
      if (attribute != null)
         this.sequenceNumber = java.lang.Integer.parseInt((String)attribute.getValue());
 
      attribute = ProtocolAttribute.findByTag("NM_A_SZ_DISPLAY_NAME", attributes);
      // Without a display name tag, name stays null, and getKey and writeTo then carry null.
      if (attribute != null)
         this.name = (String)attribute.getValue();

      children = new Vector();
   }
   
   @Override
   public boolean accepts(BaseSetting setting)
   {
      // Every setting is accepted, and a setting added twice appears twice.
      children.add(setting);
      
      return true;
   }
   

   @Override
   public boolean rejects(BaseSetting setting)
   {
      return false;
   }
   
   
   @Override
   public BaseSetting[] getItems()
   {
      // The array type is Contact[], so a child that is not a Contact makes toArray throw
      // ArrayStoreException.
      return (BaseSetting[])children.toArray(new Contact[0]);
   }
   

   @Override
   public String getKey()
   {
      return name;
   }
   
   public void setName(String name)
   {
      this.name = name;
   }

   @Override
   public String getValue()
   {
      return Integer.toString(objectId);
   }   
   
   public void writeTo(AbstractCollection attributes)
   {
      attributes.add(new ProtocolAttribute("NM_A_SZ_OBJECT_ID", getValue()));
      // Folders always write parent "0" and type "1". NM_A_SZ_STATUS "0" is added only when the
      // folder has children.
      attributes.add(new ProtocolAttribute("NM_A_SZ_PARENT_ID", "0"));
      attributes.add(new ProtocolAttribute("NM_A_SZ_SEQUENCE_NUMBER", Integer
         .toString(sequenceNumber)));
      attributes.add(new ProtocolAttribute("NM_A_SZ_TYPE", "1"));
      if (children.size() > 0)
      {
         attributes.add(new ProtocolAttribute("NM_A_SZ_STATUS", "0"));
      }
      attributes.add(new ProtocolAttribute("NM_A_SZ_DISPLAY_NAME", name));
   }
}
