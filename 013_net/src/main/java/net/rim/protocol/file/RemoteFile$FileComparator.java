/*
 * Orders RemoteFile$FileObject entries for sorting: a directory always comes before a
 * non-directory, and two entries of the same kind are ordered by the sort type given at
 * construction. Type 2 compares names, type 3 compares last-modified times, and any other value
 * compares extensions and then the names without their extensions.
 */
package net.rim.protocol.file;

import java.util.Comparator;

class RemoteFile$FileComparator
   implements Comparator
{
   private int sortType;

   public RemoteFile$FileComparator(int type)
   {
      sortType = type;
   }

   public int compare(Object first, Object second)
      throws IllegalArgumentException, NullPointerException
   {
      RemoteFile$FileObject a = (RemoteFile$FileObject)first;
      RemoteFile$FileObject b = (RemoteFile$FileObject)second;
      String aName = RemoteFile$FileObject.getName(a);
      String bName = RemoteFile$FileObject.getName(b);

      int result = 0;
      // The directory-first rule applies before the sort type is looked at; only two directories
      // or two non-directories reach the switch.
      if (RemoteFile$FileObject.isDirectory(a) && (!RemoteFile$FileObject.isDirectory(b)))
      {
         result = -1;
      }
      else if ((!RemoteFile$FileObject.isDirectory(a)) && (RemoteFile$FileObject.isDirectory(b)))
      {
         result = 1;
      }
      else switch (sortType)
      {
      case 2:
         result = aName.compareTo(bName);
         break;
      case 3:
         result = (RemoteFile$FileObject.getLastModified(a) < RemoteFile$FileObject.getLastModified(b)) ? -1 : ((RemoteFile$FileObject.getLastModified(a) > RemoteFile$FileObject.getLastModified(b)) ? 1 : 0);
         break;
      default:
         // Each name is split at its last dot, so "a.tar.gz" gives extension "gz" and base
         // "a.tar". A name with no dot gets an empty extension, so "readme" sorts before "a.txt"
         // because "" compares below "txt". When neither name has a dot, only the base names are
         // compared.
         int aIndex = aName.lastIndexOf('.');
         String aExt = "";
         if (aIndex != -1)
         {
            aExt = aName.substring(aIndex + 1);
            aName = aName.substring(0, aIndex);
         }

         int bIndex = bName.lastIndexOf('.');
         String bExt = "";
         if (bIndex != -1)
         {
            bExt = bName.substring(bIndex + 1);
            bName = bName.substring(0, bIndex);
         }
         if ((aIndex != -1) || (bIndex != -1))
         {
            result = aExt.compareTo(bExt);
         }
         if (result == 0)
         {
            result = aName.compareTo(bName);
         }
      }
      return result;
   }

   public boolean equals(Object obj) {
      return super.equals(obj);
   }
}
