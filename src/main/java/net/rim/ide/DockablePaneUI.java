/*
 * Extends the basic tool bar look with a close box that is drawn and hit-tested in the same
 * rectangle. paintX draws an X there, and a mouse listener added in installUI fires the pane's
 * closing event when a release lands inside that rectangle. dispose and setVisible also act on the
 * floating window that holds the tool bar while it is undocked.
 */
package net.rim.ide;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * The look of a DockablePane: a tool bar that can be dragged off to float or docked again, with
 * a close box (X) in its top right corner.
 */
public class DockablePaneUI extends BasicToolBarUI
{
    /**
     * The X is 8 pixels square, inset 3 pixels from the top and right edges; a 200-pixel-wide pane
     * puts it at x 189, y 3.
     */
    private static final int X_SIZE = 8;
    private static final int X_MARGIN = 3;

    private MouseAdapter _closer = new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                // Only DockablePane tool bars fire the event, and other tool bars ignore the
                // release. The event point is in tool bar coordinates, the same coordinates the
                // box uses.
                if (toolBar instanceof DockablePane && getCloseBox().contains(e.getPoint()))
                    ((DockablePane) toolBar).fireDockablePaneClosing();
            }
        };

    public static ComponentUI createUI(JComponent c)
    {
        return new DockablePaneUI();
    }

    public void installUI(JComponent c)
    {
        super.installUI(c);
        c.addMouseListener(_closer);
    }

    public void uninstallUI(JComponent c)
    {
        // Mirrors installUI, so a component that switches to another UI keeps no close-box
        // listener.
        c.removeMouseListener(_closer);
        super.uninstallUI(c);
    }

    private Rectangle getCloseBox()
    {
        // Recomputed from the current width on every call, so the box follows resizing.
        return new Rectangle(toolBar.getWidth() - X_SIZE - X_MARGIN, X_MARGIN, X_SIZE, X_SIZE);
    }

    /**
     * Draws the close box.
     */
    void paintX(Graphics g)
    {
        Rectangle r = getCloseBox();
        g.setColor(Color.darkGray);
        g.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
        g.drawLine(r.x, r.y + r.height, r.x + r.width, r.y);
    }

    /**
     * Closes the floating window, if there is one.
     */
    void dispose()
    {
        if (isFloating())
        {
            Window w = SwingUtilities.getWindowAncestor(toolBar);
            if (w != null)
                w.dispose();
        }
    }

    /**
     * Shows or hides the pane (and its floating window).
     */
    void setVisible(boolean visible)
    {
        if (isFloating())
        {
            Window w = SwingUtilities.getWindowAncestor(toolBar);
            if (w != null)
                w.setVisible(visible);
        }
        if (visible)
            toolBar.show();
        else
            toolBar.hide();
    }
}
