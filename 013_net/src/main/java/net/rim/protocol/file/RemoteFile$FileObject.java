/*
 * Captures a java.io.File's name, directory and regular-file flags and last-modified time once, at
 * construction. Sorting then reads these fixed values even if the file changes on disk. The static
 * accessors give RemoteFile$FileComparator these fields, and getFile returns the wrapped File.
 */
package net.rim.protocol.file;

import java.io.File;

class RemoteFile$FileObject
{
   private String name;
   private boolean directory;
   private boolean regularFile;
   private long lastModified;
   private File file;

   /**
    * A null file throws NullPointerException at file.getName().
    */
   RemoteFile$FileObject(File file)
   {
      name = file.getName();
      lastModified = file.lastModified();
      directory = file.isDirectory();
      regularFile = file.isFile();
      this.file = file;
   }

   File getFile()
      throws IllegalArgumentException, NullPointerException
   {
      return file;
   }

   static String getName(RemoteFile$FileObject obj)
      throws IllegalArgumentException, NullPointerException
   {
      return obj.name;
   }

   static boolean isDirectory(RemoteFile$FileObject obj)
      throws IllegalArgumentException, NullPointerException
   {
      return obj.directory;
   }

   static long getLastModified(RemoteFile$FileObject obj)
      throws IllegalArgumentException, NullPointerException
   {
      return obj.lastModified;
   }
}
