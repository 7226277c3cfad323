/*
 * Lays out up to five components by BorderLayout region, but joins them with nested JSplitPanes so
 * the user can drag the borders between them. add and remove only record components by region
 * until setLayoutFixed is called; from then on each change rebuilds the whole tree of split panes.
 * The center is wrapped first by west, then east, then north, then south, so the north and south
 * panes span the full width. Each side component must implement Dockable to supply its starting
 * size.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
* Something that behaves like a BorderLayout, but using JSplitPane.
*/
class BorderSplitPanel extends JPanel
{
  /** Components per region: north, west, east, south, center */
  private Component[] _components = new Component[5];

  /** Root component */
  private Component _root;

  /** True once the layout may be built */
  private boolean _layoutFixed;

////////////////////////////////////////////////////////////
  BorderSplitPanel()
  {
    super(new BorderLayout());
    // Returns at once here, because _layoutFixed is still false.
    redoLayout();
  }

////////////////////////////////////////////////////////////
  public void setLayoutFixed()
  {
    if (_layoutFixed)
      return;
    _layoutFixed = true;
    redoLayout();
  }


////////////////////////////////////////////////////////////
  private Component makeSplitPane(boolean horizontal, Component left, Component right, int weight, int dividerLocation)
  {
    JSplitPane pane = new JSplitPane(horizontal ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT, left, right);
    // Weight 0 gives extra space to the right or lower component and weight 1 to the left or upper
    // one, so on resize the center grows and the docked sides keep their size.
    pane.setResizeWeight(weight);
    pane.setDividerSize(5);
    pane.setBorder(null);
    // A non-positive location falls back to the pane's minimum divider location.
    if (dividerLocation > 0)
      pane.setDividerLocation(dividerLocation);
    else
      pane.setDividerLocation(pane.getMinimumDividerLocation());
    return pane;
  }

////////////////////////////////////////////////////////////
  private void redoLayout()
  {
    if (!_layoutFixed)
      return;
    if (_root != null)
      super.remove(_root);
    // With no center component nothing is shown at all, even if side regions are filled.
    _root = _components[4];

    if (_root == null)
      return;

    if (_components[1] != null)
      _root = makeSplitPane(true, _components[1], _root, 0, ((Dockable)_components[1]).getDockingSize().width);
    if (_components[2] != null)
      _root = makeSplitPane(true, _root, _components[2], 1, getWidth() - ((Dockable)_components[2]).getDockingSize().width - 9);
    if (_components[0] != null)
      _root = makeSplitPane(false, _components[0], _root, 0, ((Dockable)_components[0]).getDockingSize().height);
    if (_components[3] != null)
      _root = makeSplitPane(false, _root, _components[3], 1, getHeight() - ((Dockable)_components[3]).getDockingSize().height - 9);
    // The panel is hidden while the old root is swapped for the new one, and shown again
    // afterwards.
    setVisible(false);
    if (_root != null)
      super.add(_root);
    setVisible(true);
  }

////////////////////////////////////////////////////////////
  public void add(Component c, Object constraint)
  {
    boolean gotone = false;
    // Constraints are compared by identity, so only the BorderLayout constants themselves select a
    // side; any other object, including null, replaces the center.
    if (constraint==BorderLayout.NORTH)
    {
      _components[0] = c;
      gotone = true;
    }
    else if (constraint==BorderLayout.WEST)
    {
      _components[1] = c;
      gotone = true;
    }
    else if (constraint==BorderLayout.EAST)
    {
      _components[2] = c;
      gotone = true;
    }
    else if (constraint==BorderLayout.SOUTH)
    {
      _components[3] = c;
      gotone = true;
    }
    else
    {
      _components[4] = c;
      gotone = true;
    }
    if (gotone)
      redoLayout();
  }

////////////////////////////////////////////////////////////
  public void remove(Component c)
  {
    boolean gotone = false;
    // A component that fills no region is ignored, and no rebuild happens.
    for (int i=0; i<5; i++)
    {
      if (_components[i] == c)
      {
        _components[i] = null;
        gotone = true;
      }
    }
    if (gotone)
      redoLayout();
  }
}
