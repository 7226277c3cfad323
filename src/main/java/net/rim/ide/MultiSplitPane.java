/*
 * Lays out an ordered list of docked components in one row or column by nesting JSplitPanes, where
 * each split holds the previous result and the next component. add and remove edit the list,
 * renumber DockablePane indices from the point of change onward, and rebuild the whole nest
 * through redoLayout. Divider positions are stored as fractions in IDE properties, under names
 * built from the pane name, divider number and divider count. saveSettings writes them and every
 * rebuild reapplies them.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

class MultiSplitPane extends JPanel implements Dockable
{
    /**
     * Docked components in display order; the split tree is always rebuilt from this list.
     */
    private Vector _components;
    /**
     * One split per gap between components: _panes[i] joins the first i+1 components with
     * component i+1.
     */
    private JSplitPane[] _panes;
    private JComponent _root;
    private boolean _vertical;
    private String _name;
    private IDE _ide;

    MultiSplitPane(String name, IDE ide, boolean vertical)
    {
        super(new BorderLayout());
        _name = name;
        _ide = ide;
        _components = new Vector();
        _vertical = vertical;
    }

    String settingName(int i)
    {
        // Because the divider count is part of the name, layouts with different numbers of
        // components keep separate stored positions.
        return "Divider" + _name + "_" + i + "_" + _panes.length;
    }
    
    void saveSettings()
    {
        if (_panes == null)
            return;
        IDEProperties properties = _ide.getProperties();
        for (int i = 0; i < _panes.length; i++)
        {
            JSplitPane pane = _panes[i];
            double dividerLocation;
            if (_vertical)
                dividerLocation = pane.getTopComponent().getSize().getHeight()/(pane.getHeight() - pane.getDividerSize());
            else
                dividerLocation = pane.getLeftComponent().getSize().getWidth()/(pane.getWidth() - pane.getDividerSize());
            properties.putDoubleProperty(settingName(i),
                                         dividerLocation);
        }
    }

    /**
     * Applies a proportional divider location when run; redoLayout queues one per split on the
     * event thread through invokeLater.
     */
    static class SetDividerLocation implements Runnable
    {
        JSplitPane _pane;
        double _dividerLocation;
        SetDividerLocation(JSplitPane pane, double dividerLocation)
        {
            _pane = pane;
            _dividerLocation = dividerLocation;
        }

        public void run()
        {   _pane.setDividerLocation(_dividerLocation);
        }
    }

    private void redoLayout()
    {
        if (_root != null)
            super.remove(_root);
        switch (_components.size())
        {
        case 0:
            _panes = new JSplitPane[0];
            _root = null;
            break;
        case 1:
            _panes = new JSplitPane[0];
            _root = (JComponent)_components.elementAt(0);
            break;
        default:
            _panes = new JSplitPane[_components.size() - 1];
            _root = (JComponent)_components.elementAt(0);
            Dimension d = new Dimension(0, 0);
            for (int i = 1; i < _components.size(); i++)
            {
                JComponent comp = (JComponent)_components.elementAt(i);
                _root.setPreferredSize(d);
                comp.setPreferredSize(d);
                JSplitPane splitPane = new JSplitPane(_vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT,
                                                      _root, comp);
                splitPane.setBorder(null);
                splitPane.setDividerSize(5);
                _panes[i - 1] = splitPane;
                _root = splitPane;
            }
            break;
        }
        setVisible(false);
        if (_root != null)
            super.add(_root);
        IDEProperties properties = _ide.getProperties();
        for (int i = 0; i < _panes.length; i++)
        {
            JSplitPane pane = _panes[i];
            double dividerLocation = properties.getDoubleProperty(settingName(i));
            // A value of 0.0 takes the default (i+1)/(i+2), giving 1/2, 2/3, 3/4 and so on. This
            // gives every component an equal share: with three components, split 0 halves the
            // first two and split 1 gives the third a third.
            if (dividerLocation == 0.0)
                dividerLocation = ((double)(i + 1))/(i + 2);
            // Any fraction outside 0 to 1 falls back to an even split.
            if (dividerLocation < 0.0 || dividerLocation > 1.0)
                dividerLocation = 0.5;
            // A resize weight equal to the divider fraction keeps the proportions when the whole
            // pane is resized.
            pane.setResizeWeight(dividerLocation);

            SwingUtilities.invokeLater(new SetDividerLocation(pane, dividerLocation));
        }
        setVisible(true);
    }

    public Dimension getDockingSize()
    {
        // Keeps the current size but replaces the cross-axis dimension with the largest docking
        // size among the children, which is the width when vertical. Null entries are skipped.
        Dimension d = getSize();
        int max = 0;
        for (int i = 0; i < _components.size(); i++)
        {
            Dockable comp = (Dockable)_components.elementAt(i);
            if (comp != null)
            {   Dimension ds = comp.getDockingSize();
                if (_vertical)
                    { if (ds.width  > max) max = ds.width;  }
                else
                    { if (ds.height > max) max = ds.height; }
            }
        }
        if (_vertical)
            d.width = max;
        else
            d.height = max;
        return d;
    }

    /**
     * Index 0 appends. Any other index is a 1-based slot clamped to the end, so 1 inserts at the
     * front, as getDockingIndex produces. Every DockablePane from the insertion point on gets its
     * new 1-based position.
     */
    public Component add(Component c, int index)
    {
        int result;
        if (index == 0)
        {   _components.add(c);
            result = _components.size() - 1;
        }
        else
        {   index--;
            if (index >  _components.size())
                index = _components.size();
            _components.insertElementAt(c, index);
            result = index;
        }
        for (int j = result; j < _components.size(); j++)
        {   Component comp = (Component)_components.elementAt(j);
            if (comp instanceof DockablePane)
                ((DockablePane)comp).setIndex(j + 1);
        }
        redoLayout();
        return c;
    }

    public int getDockingIndex(Point p)
    {
        int i;
        // Finds the first component whose midpoint lies past p and returns its 1-based slot. A
        // point past every midpoint gives size+1, which add treats as appending.
        for (i = 0; i < _components.size(); i++)
        {
            Component comp = (Component)_components.elementAt(i);
            if (_vertical ? p.y < comp.getY() + comp.getHeight()/2
                          : p.x < comp.getX() + comp.getWidth()/2)
                break;
        }
        return i + 1;
    }
    
    public void remove(Component c)
    {
        int index = _components.indexOf(c);
        // Removing a component that is not docked here does nothing.
        if (index == -1)
            return;
        _components.remove(index);
        for (int j = index; j < _components.size(); j++)
        {
            Component comp = (Component)_components.elementAt(j);
            if (comp instanceof DockablePane)
                ((DockablePane)comp).setIndex(j + 1);
        }
        redoLayout();
    }

    public boolean contains(Component c)
    {   return _components.contains(c);
    }
    
    /**
     * Returns the docked list rather than the Swing children, which hold only the root split.
     */
    public Component[] getComponents()
    {
        Component[] result = new Component[_components.size()];
        for (int i = 0; i < result.length; i++)
        {   result[i] = (Component)_components.elementAt(i);
        }
        return result;
    }

    public int getActualComponentCount()
    {   return _components.size();
    }
}
