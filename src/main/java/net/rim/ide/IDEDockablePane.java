/*
 * Dockable pane holding one WindowContents panel, registered with the IDE's docking target, with a
 * count of live instances. Its title is kept as the component name, and activation is forwarded to
 * the window manager. Selection swaps between a 2-pixel dark gray line border and an equally wide
 * empty border, so the content does not shift.
 */
package net.rim.ide;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A window content holder that docks into the IDE.
 */
class IDEDockablePane extends DockablePane implements IDEWindowContentHolder
{
   private String _name;

   private WindowContents _contents;
   private boolean _wasVisible;

   private Border _activeBorder;
   private Border _inactiveBorder;

   private JPanel _panel;

   /**
    * Incremented in the constructor and decremented in finalize.
    */
   private static ObjectCounter _objectCounter = new ObjectCounter("IDEDockablePane");

   public void finalize() throws Throwable
   {
      _objectCounter.count(-1);
      super.finalize();
   }

   IDEDockablePane(IDE ide, String name, String title)
   {
      super(ide, title, ide.getDockingTarget());
      _objectCounter.count(1);
      _name = name;

      _activeBorder =
         BorderFactory.createLineBorder(Color.darkGray, 2);
      _inactiveBorder =
         BorderFactory.createEmptyBorder(2, 2, 2, 2);

      // Set icon.
      ImageIcon icon = _ide.createImageIcon( "w" + name + ".gif");

      setFrameIcon(icon != null ? icon : ide.getImageRIMLogo());
   }

   public String getNameOfFrame()
   {
      return _name;
   }

   /**
    * Clear the content.
    */
   public void clearContents()
   {
      if (_contents == null)
      {
         return;
      }

      // _panel is left set, so getPanel and setSelected still reach the removed panel.
      remove(_contents.getPanel());
      _contents = null;
   }

   public void setContents(WindowContents contents)
   {
      _contents = contents;
      // The previous contents are not removed here; call clearContents first or the old panel
      // stays added.
      _panel = contents.getPanel();
      add(contents.getPanel());
      installComponentListeners();
   }

   public WindowContents getContents()
   {
      return _contents;
   }

   public void setTitle(String title)
   {
      // The title is kept in the component name, not a frame title.
      super.setName(title);
   }

   public String getTitle()
   {
      return super.getName();
   }

   public void activate()
   {
      _ide.getWindowManager().windowActivated(_contents);
   }

   public void setSelected(boolean selected)
   {
      // Requires setContents to have run; _panel is null before that.
      _panel.setBorder(selected ? _activeBorder : _inactiveBorder);
   }

   public void fireClosing()
   {
      fireDockablePaneClosing();
   }

   public JPanel getPanel()
   {
      return _panel;
   }
}
