/*
 * Holds a center component plus four side MultiSplitPanes (north, west, east and south) inside a
 * BorderSplitPanel, and tracks floating windows separately. add and remove route a component to
 * the side named by its constraint, or to the center, and attach or detach a side pane from the
 * border layout as it gains its first or loses its last component. While a pane is dragged,
 * getDockingConstraint picks the side under the pointer and sizes a preview rectangle, and
 * getDockingIndex finds the insertion slot within that side. saveSettings forwards to all four
 * side panes.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.SwingConstants;

/**
 * The DockingTarget is a container to which DockablePanes can be added.
 */


public class DockingTarget extends BorderSplitPanel
{
  //  M E M B E R   D A T A   
  private MultiSplitPane[] _panes;  // the split panes for each side
  /**
   * Set by add with CENTER or null; getDockingConstraint uses its vertical extent for west and
   * east previews, so it must be present before those are computed.
   */
  private Component   _middle;     // the component in the center of the 
                                   //   DockingTarget.
  private Component _root;         // root component 
  /**
   * Held without duplicates and kept apart from the side panes, so getPane(Component) never finds
   * these.
   */
  private Vector _floatingComponents; // floating components.  Floating Components
  												   //    are components that are separate windows
  												   //    from the specified root Component.
  private IDE  _ide;               // the current ide
  
  /**
   * Band width in pixels used for an empty side, and the lower bound for preview sizes.
   */
  private static final int MIN_SENS = 40;
  
  /**
   * The order matches _panes (0 north, 1 west, 2 east, 3 south); both getPane methods and the
   * orientation choice in add rely on this.
   */
  private static final String[] _constraints = { DockablePane.NORTH, DockablePane.WEST, DockablePane.EAST, DockablePane.SOUTH };
  
  //  C O N S T R U C T O R
  /**
   * Construct the DockingTarget.
   */
  public DockingTarget(IDE ide)
  {
    _ide = ide;
    _panes = new MultiSplitPane[4];
    _panes[0] = new MultiSplitPane(DockablePane.NORTH, ide, false);
    _panes[1] = new MultiSplitPane(DockablePane.WEST, ide, true);
    _panes[2] = new MultiSplitPane(DockablePane.EAST, ide, true);
    _panes[3] = new MultiSplitPane(DockablePane.SOUTH, ide, false);
    _floatingComponents = new Vector();
  }
  
  /**
   * DockablePane calls this on each setBounds and setSize.
   */
  void saveSettings()
  {
    _panes[0].saveSettings();
    _panes[1].saveSettings();
    _panes[2].saveSettings();
    _panes[3].saveSettings();
  }
  
  /**
   * Returns -1 for any value other than the four side names, including FLOATING; constraint must
   * be non-null.
   */
  private int getPane(Object constraint)
  {
    for (int i=0; i < 4; i++)
      if (constraint.equals(_constraints[i]))
        return i;
    return -1;
  }  
  
  /**
   * -1 means c sits in no side pane, for example the center or a floating component.
   */
  private int getPane(Component c)
  {
    for (int i=0; i < 4; i++)
      if (_panes[i].contains(c))
        return i;
    return -1;
  }
  
  public Component add(Component c)
  {
    add(c, BorderLayout.CENTER);
    return c;
  }
  
  public void add(Component c, Object constraint)
  {
    // If it's CENTER or null then it becomes the middle component.
    
    if (constraint == null || constraint.equals(BorderLayout.CENTER)) 
    {
      _middle = c;
      
      super.add(c, constraint);
      return;
    }
    
    // Expects one of the four side names here, since the result indexes _panes directly.
    int p= getPane(constraint);
    MultiSplitPane pane = _panes[p];
    int index = 0;
    // Dockable panes run vertical on west and east and horizontal on north and south, and go back
    // to the slot they last held.
    if (c instanceof DockablePane)
    {
  	  ((DockablePane)c).setOrientation(p == 1 || p == 2 ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
      index = ((DockablePane)c).getLastIndex();
    }
  	  
    pane.add(c, index);
    // A side pane joins the border layout only when it receives its first component, so empty
    // sides take no space.
    if (pane.getActualComponentCount() == 1)
      super.add(pane, _constraints[p]);
  }
  
  public void remove(Component c)
  {
    int p= getPane(c);
    
    if(p == -1)
    {
      if(c == _middle)
      {
        _middle= null;
        
        super.remove(c);
      }
      
      return;
    }
    
    MultiSplitPane pane= _panes[p];
    int oldCount = pane.getActualComponentCount();
    pane.remove(c);
    int newCount = pane.getActualComponentCount();
    // The side pane leaves the layout only if this call removed something and left the pane empty.
    if ((oldCount != newCount) && (newCount == 0))
    	super.remove(pane);
  }
  
  int getDockingIndex(Object constraint, Point point)
  {
    int p= getPane(constraint);
    
    // Floating or unknown constraints and empty sides always insert at slot 0.
    if(p==-1) // Floating
      return 0; 
      
    if(_panes[p].getActualComponentCount() == 0)
      return 0;
      
    // Converts the point from this target's coordinates into the side pane's through their screen
    // positions: with the target at screen (100,50), the pane at (100,400) and the point at
    // (30,370), the pane sees (30,20).
    Point p1= this.getLocationOnScreen();
    Point p2= _panes[p].getLocationOnScreen();
    Point p0= new Point(point.x + p1.x - p2.x, point.y + p1.y - p2.y);
    
    return _panes[p].getDockingIndex(p0);
  }
  
  /**
   * Occupied sides report their current thickness (height for north and south, width for west and
   * east); an empty side or unknown constraint gives -1.
   */
  private int getDockingSensitivity(Object constraint)
  {
    for (int i=0; i < 4; i++)
      if (constraint.equals(_constraints[i]))
      {
        if (_panes[i].getComponentCount() > 0)
        {
          if (i == 0 || i == 3)
          	return _panes[i].getHeight();
          else
          	return _panes[i].getWidth();
        }
        else
          return -1;
      }
    return -1;      
  }

String getDockingConstraint(Point p, Point offset, Dimension dim, Rectangle dockingRect)
  {
    String result = null;
    
    // Outside the target no side is chosen and dockingRect is left untouched.
    if(contains(p))
    {
      int dsn= getDockingSensitivity(DockablePane.NORTH);
      int dss= getDockingSensitivity(DockablePane.SOUTH);
      int dsw= getDockingSensitivity(DockablePane.WEST);
      int dse= getDockingSensitivity(DockablePane.EAST);
      
      boolean noN= false;
      boolean noS= false;
      boolean noW= false;
      boolean noE= false;
      
      boolean emptySide= true;
      boolean horizontal= false;
      boolean bottomOrRight= false;
      
      // Empty sides still get a MIN_SENS band; the no flags remember that they were empty.
      if(dsn == -1)
      {
        noN= true;
        dsn= MIN_SENS;
      }
      
      if(dss == -1)
      {
        noS= true;
        dss= MIN_SENS;
      }
      
      if(dsw == -1)
      {
        noW= true;
        dsw= MIN_SENS;
      }
      
      if(dse == -1)
      {
        noE= true;
        dse= MIN_SENS;
      }

      // Sides are tested north, south, west, east; a match on an occupied side clears emptySide
      // and stops further tests, while a match on an empty side can still be replaced. On 800x600
      // with north empty and west 200 wide, point (50,10) first matches NORTH, then WEST, which
      // wins.
      if(emptySide && p.y < dsn)
      {
        result= DockablePane.NORTH;
        emptySide= noN;
        horizontal= true;
        bottomOrRight= false;
      }
      
      if(emptySide && p.y > getHeight() - dss)
      {
        result= DockablePane.SOUTH;
        emptySide= noS;
        horizontal= true;
        bottomOrRight= true;
      }
      
      if(emptySide && p.x < dsw)
      {
        result= DockablePane.WEST;
        emptySide= noW;
        horizontal= false;
        bottomOrRight= false;
      }
      
      if(emptySide && p.x > getWidth() - dse)
      {
        result= DockablePane.EAST;
        emptySide= noE;
        horizontal= false;
        bottomOrRight= true;
      }
      
      if(result != null && dockingRect != null) // Get the docking rectangle.
      {
        int x= 1;
        int y= 1;
        int w, h;
        int min, max;
        
        if(horizontal)
        {
          // North and south previews stay inside a one-pixel margin on both ends of the width.
          min= 1;
          max= getWidth() - 1;
          
          if(emptySide)
          {
            x= min;
            w= max - min;
            // An empty side's preview is as tall as the dragged pane, but at most half the free
            // height and at least MIN_SENS: with height 600, north empty (40), south 100 and
            // dim.height 120, (600-40-100+40)/2 is 250, so h is 120.
            h= Math.max(MIN_SENS, Math.min(dim.height, (getHeight() - dsn - dss + MIN_SENS) / 2));
          }
          else
          {
            // On an occupied side the preview matches that side's thickness and follows the
            // pointer, clamped into min..max and shrunk if it is wider than that range.
            h= bottomOrRight ? dss : dsn;
            w= dim.width;
            x= p.x - offset.x;
            
            if(x < min)
              x= min;
            if(x + w > max)
            {
              if(w > max - min)
                w= max - min;
                
              x= max - w;
            }
          }
          
          // Bottom previews sit against the lower edge, one pixel in.
          if(bottomOrRight)
            y= getHeight() - h - 1;
        }
        else
        {
          // West and east previews are limited to the center component's vertical span, measured
          // relative to this target.
          min= _middle.getLocationOnScreen().y - this.getLocationOnScreen().y;
          max= min + _middle.getHeight();
          
          if(emptySide)
          {
            y= min;
            h= max - min;
            w= Math.max(MIN_SENS, Math.min(dim.width, (getWidth() - dsw - dse + MIN_SENS) / 2));
          }
          else
          {
            w= bottomOrRight ? dse : dsw;
            h= dim.height;
            y= p.y - offset.y;
            
            if(y < min)
              y= min;
            if(y + h > max)
            {
              if(h > max - min)
                h= max - min;
                
              y= max - h;
            }
          }
          
          // Right-side previews sit against the right edge, one pixel in.
          if(bottomOrRight)
            x= getWidth() - w - 1;
        }

        // Filled only when a side was found and a rectangle was passed in.
        dockingRect.setBounds(x, y, w, h);
      }
    }
    
    return result;
  }

  /**
   * A Floating component is any Component that is shown
   * in a window that isn't the root Component.
   */
  void addFloatingComponent(Component c)
  {
    // Ignores a component that is already held.
    if (!_floatingComponents.contains(c))
    	_floatingComponents.add(c);
  }
  
  /**
   * Remove a floating component.
   * @param c the component to remove
   */
  void removeFloatingComponent(Component c)
  {
  	// Remove the Component.

    _floatingComponents.remove(c);
  }
  
  private Component[] getFloatingComponents()
  {
  	// Fills a new array on each call, so changing the array does not alter the held list.
  	Component[] result = new Component[_floatingComponents.size()];
    for (int i=0; i < result.length; i++)
      result[i] = (Component)_floatingComponents.elementAt(i);
    return result;
  }
  
  /**
   * FLOATING gives the floating list, a side name gives that side pane's components, and anything
   * else gives null; constraint must be non-null.
   */
  public Component[] getComponents(Object constraint)
  {
    if (constraint.equals(DockablePane.FLOATING))
      return getFloatingComponents();
    else
    {
      int p= getPane(constraint);
      
      if(p >= 0 && p < 4)
        return _panes[p].getComponents();
      else
        return null;
    }
  }
}
