/*
 * A tree node that pairs a javax.mail Folder with its display label, which becomes the node's user
 * object.
 */
package net.rim.launchwindow;

import javax.mail.Folder;
import javax.swing.tree.DefaultMutableTreeNode;

final class FolderNode extends DefaultMutableTreeNode {
   private Folder folder;
   final LaunchWindow launchWindow;

   public FolderNode(LaunchWindow launchWindow, Folder folder, String label) {
      super(label);
      this.launchWindow = launchWindow;
      this.folder = folder;
   }

   public FolderNode(LaunchWindow launchWindow, Folder folder) {
      // getName is called before any field is set, so a null folder throws NullPointerException
      // here, while the other constructor accepts null.
      super(folder.getName());
      this.launchWindow = launchWindow;
      this.folder = folder;
   }

   public void setFolder(Folder folder) {
      this.folder = folder;
   }

   public Folder getFolder() {
      return this.folder;
   }
}
