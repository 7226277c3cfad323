package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.MouseInputListener;

/**
 * A JToolBar extension that can be docked.
 */


public class DockablePane extends JToolBar implements Dockable
{
  //  T Y P E S   /   C O N S T A N T S
  public static final String NORTH    = "North";
  public static final String SOUTH    = "South";
  public static final String EAST     = "East";
  public static final String WEST     = "West";
  /**
   * FLOATING is a valid constraint here but not a side in DockingTarget.
   */
  public static final String FLOATING = "Floating";
  
  //  M E M B E R   D A T A
  private DockingTarget      _dt;            // the DockingTarget for this pane 
                                             //   (it won't change!)
  private String             _constraint = NORTH;    
                                             // the constraint used in associating
                                             //   this docking pane with others
  private String             _dockedConstraint = NORTH;
  private Vector             _listeners;     // listeners of DockablePaneEvents
  /**
   * Insertion position that DockingTarget.add uses when this pane is docked again.
   */
  private int                _lastIndex;     // more for docking info than 
                                             //   anything else...
  private ComponentListener  _componentListener;
                                             // listens for clicks on the pane
  private ImageIcon          _frameIcon;     // icon displayed in this pane's 
                                             //   frame
  protected IDE              _ide;           // reference to the IDE
  
  // Instance counting code.
  private static ObjectCounter _objectCounter = new ObjectCounter("DockablePane"); //$NON-NLS-1$
  /**
   * Balances the count(1) in the constructor so the counter tracks live instances.
   */
  public void finalize() throws Throwable{_objectCounter.count(-1); super.finalize();}
  
  //  C O N S T R U C T O R
  /**
   * Constructor
   */
  public DockablePane(IDE ide, String name, DockingTarget dt)
  {
    super(name);
    _objectCounter.count(1);
    // Replaces JToolBar's default layout so the pane's content can use BorderLayout regions.
    setLayout(new BorderLayout());
    
    _ide = ide;
    _dt = dt;
    _listeners = new Vector();
    // One listener instance is shared by this pane and all its children.
    _componentListener = new ComponentListener();
  }
  
  //  A C C E S S O R S   /   M U T A T O R S
  /**
   * Get this pane's frame icon.
   * @return the icon
   */
  ImageIcon getFrameIcon(){return _frameIcon;}
  
  /**
   * Set this pane's frame icon.
   * @param icon the icon
   */
  void setFrameIcon(ImageIcon icon){_frameIcon = icon;}
  
  /**
   * Return the UI Class ID needed to create a certain type of UI.
   * @return the UI Class ID
   */
  public String getUIClassID()
  {
    // Many methods here cast getUI() to DockablePaneUI, so this ID must resolve to that UI class.
    return "DockablePaneUI"; //$NON-NLS-1$
  }

  //  M O U S E   L I S T E N E R
  /**
   * Class for listening to mouse events.
   */
  public class ComponentListener implements MouseInputListener
  {
    public void mouseClicked(MouseEvent evt)
    {
    }
    
    public void mousePressed(MouseEvent evt)
    {
      // Any press on the pane closes an open popup before anything else.
      _ide.getWindowManager().dismissPopup();
    }
    
    public void mouseReleased(MouseEvent evt)
    {
      // Activates only when the release ends a single click; double clicks don't activate again.
      if (evt.getClickCount() == 1)
        activate();
    }
    
    public void mouseEntered(MouseEvent evt)
    {
    }
    
    public void mouseExited(MouseEvent evt)
    {
    }

    public void mouseDragged(MouseEvent evt)
    {
    }

    public void mouseMoved(MouseEvent evt)
    {
    }
  }

  //  C O M P O N E N T   L I S T E N E R S    
  /**
   * Recursively install a MouseListener on the specified 
   * Swing component and all its children.
   * @param component the Component to recurse down on
   */
   private void installComponentListener(Component component)
   {
     // getPanel() returns null by default, so null is accepted and ignored.
     if (component == null)
       return;
       
     if (component instanceof Container)
     {
       Container container = (Container)component;
       // Only children present at this moment get the listener; children added later don't.
       Component[] components = container.getComponents();
       
       for (int i = 0; i < components.length; i++)
         installComponentListener(components[i]);
     }
         
     component.addMouseListener(_componentListener);
   }

  /**
   * Install a MouseListener on the this pane and all its children.
   * When a mouse listener hears a click on this pane or one of its
   * children, the pane will activate itself.
   */
  public void installComponentListeners()
  {
    // Covers both the pane itself and its main panel.
    installComponentListener(this);
    installComponentListener(getPanel());
  }
  
  //  A C T I V A T E 
  /**
   * Return the main panel for this dockable. By default, this returns null.
   * Other classes should override this to return their main panel.
   * @return the main panel
   */
  public JPanel getPanel()
  {
    return null;
  }

  /**
   * Selects this pane. Does nothing by default.
   */
  public void activate()
  {
  }
  
  /**
   * Sets this pane's selected state. Does nothing by default.
   */
  public void setSelected(boolean select)
  {
  }
  
  //  G E T   T H E   D O C K I N G   T A R G E T
  /**
   * Get the specific Component that creates this pane's catch-all
   * docking area.
   * @return the Component
   */
  public DockingTarget getDockingTarget()
  {
    return _dt;
  }
  
  //  G E T  S I Z E 
  /**
   * @see Dockable#getDockingSize
   */
  public Dimension getDockingSize()
  {
    return getSize();
  }
  
  //  S E T   B O U N D S 
  /**
   * This is overridden to update the UI's floating location
   * and save settings.
   */
  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
    // A floating location is stored only when both coordinates are nonzero. Settings are saved on
    // every bounds change.
    if (x != 0 && y != 0)
      ((DockablePaneUI)getUI()).setFloatingLocation(x, y);
    
    _dt.saveSettings();
  }
  
  //  I S   F L O A T I N G 
  /**
   * Return true if this pane is currently displayed in its
   * own floating dialog.
   * @return whether this pane is floating
   */
  public boolean isFloating()
  {
    return ((DockablePaneUI)getUI()).isFloating();
  }
    
  //  S E T   S I Z E 
  /**
   * This is overridden to save settings
   */
  public void setSize(int width, int height)
  {
    _dt.saveSettings();
  }
  
  //  S E T   C O N S T R A I N T 
  /**
   * Set the UI constraint of this pane.
   * @param constraint the constraint
   */
  public void setConstraint(String constraint)
  {
    // Unknown constraint strings are ignored silently; the old constraint stays.
    if (!constraint.equals(NORTH) &&
        !constraint.equals(SOUTH) &&
        !constraint.equals(EAST) &&
        !constraint.equals(WEST) &&
        !constraint.equals(FLOATING))
      return;
    
    _constraint = constraint;
    // _dockedConstraint keeps the last side, so getDockedConstraint() still answers while the pane
    // floats.
    if (!constraint.equals(FLOATING))
      _dockedConstraint = constraint;
  }
  
  //  G E T   C O N S T R A I N T 
  /**
   * Get the UI constraint of this pane.
   * Constraint can also be: FLOATING
   * @return the constraint
   */
  public String getConstraint()
  {
    return _constraint;
  }
  
  //  G E T   D O C K E D   C O N S T R A I N T 
  /**
   * Get the last docked UI constraint of this pane.
   * @return the constraint
   */
  String getDockedConstraint()
  {
    return _dockedConstraint;
  }
  
  //  S E T   I N D E X
  /**
   * Sets the index of the pane in relation to other panes
   * with the same constraint.
   * @param index the new index.
   */    
  public void setIndex(int index) 
  {
    _lastIndex = index;
  }
  
  /**
   * Returns this pane's last index.
   */
  public int getLastIndex()
  {
    return _lastIndex;
  }
  
  //  D I S P O S E
  /**
   * Dispose of this dockable pane and its floating window
   */
  public void dispose()
  {
    ((DockablePaneUI)getUI()).dispose();
  }
  
  //  L I S T E N E R   S U P P O R T
  /**
   * Add a DockablePaneListener to this class
   * @param l the DockablePaneListener to add
   */
  public void addDockablePaneListener(DockablePaneListener l)
  {
    _listeners.addElement(l);
  }
  
  /**
   * Remove a DockablePaneListener from this class
   * @param l the DockablePaneListener to remove
   */
  public void removeDockablePaneListener(DockablePaneListener l)
  {
    _listeners.removeElement(l);
  }
  
  /**
   * Fire a DockablePaneEvent to all listeners
   */
  public void fireDockablePaneClosing()
  {
    // Every listener receives the same event instance, in the order the listeners were added.
    DockablePaneEvent e = new DockablePaneEvent(this);
    for (int i = 0; i < _listeners.size(); i++)
      ((DockablePaneListener)_listeners.elementAt(i)).dockablePaneClosing(e);
  }
  
  //  P A I N T   B O R D E R 
  /**
   * Paint this pane's border and its X
   * @param g the graphics object
   */
  protected void paintBorder(Graphics g)
  {
    // The border is painted first so the UI's close X is drawn over it.
    super.paintBorder(g);
    ((DockablePaneUI)getUI()).paintX(g);
  }
  
  //  S E T   V I S I B L E
  /**
   * Hide or show the pane in its container.
   * @param value true to show, false to hide
   */
   public void setVisible(boolean value)
   {
     ((DockablePaneUI)getUI()).setVisible(value);
   }
}
