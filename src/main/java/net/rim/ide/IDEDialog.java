/*
 * JDialog that logs each showing to the IDE and is shown at the location and size the window
 * manager restores under its name. On dispose the window manager saves that location and size
 * again. The shorter constructors default to the IDE frame, no title and modal.
 */
package net.rim.ide;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog that stores and restores its location and size.
 */
class IDEDialog extends JDialog
{
   private IDE _ide;
   private String _name;
   private Frame _parent;

   IDEDialog(String name, IDE ide)
   {
      this(name, ide, ide.getFrame(), null);
   }

   IDEDialog(String name, IDE ide, Frame parent, String title)
   {
      this(name, ide, parent, title, true);
   }

   IDEDialog(String name, IDE ide, Frame parent, String title, boolean modal)
   {
      super(parent, title, modal);
      _parent = parent;
      _ide = ide;
      _name = name;
   }

   public void show()
   {
      _ide.logEvent("Dialog: " + _name);
      // Restoring before super.show() makes the dialog appear at the saved bounds.
      _ide.getWindowManager().restoreDialogLocationAndSize(_name, this);

      super.show();
   }

   public void dispose()
   {
      // Saving precedes super.dispose() so the bounds are read while the dialog still exists.
      _ide.getWindowManager().saveDialogLocationAndSize(_name, this);

      super.dispose();
   }
}
