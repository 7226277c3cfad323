/*
 * Wraps one component in an 8-pixel empty border and lets a scroll pane scroll it in steps aligned
 * to a 20-pixel grid. Its width follows the viewport, and it scrolls only vertically, by page or
 * grid step.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

class ScrollSavvyPanel extends JPanel implements Scrollable {
    private int _incrementSize = 20;

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public ScrollSavvyPanel(JComponent component) {
        setLayout(new CardLayout());
        component.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(component, BorderLayout.CENTER);
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction) {
        int currentPosition = 0;
        if (orientation == SwingConstants.HORIZONTAL)
            currentPosition = visibleRect.x;
        else
            currentPosition = visibleRect.y;

        int unit;
        if (direction < 0) {
            // Distance back to the previous grid line, e.g. y=45 gives 45-40=5; forward gives
            // 60-45=15.
            unit = currentPosition - (currentPosition / _incrementSize * _incrementSize);
        } else {
            unit = ((currentPosition / _incrementSize) + 1) * _incrementSize - currentPosition;
        }

        // Already on a grid line while scrolling back yields 0, so at least one pixel is returned.
        return (unit <= 0) ? 1 : unit;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation, int direction) {
        int unit;
        if (orientation == SwingConstants.HORIZONTAL)
            unit = visibleRect.width - _incrementSize;
        else
            unit = visibleRect.height - _incrementSize;

        return (unit <= 0) ? 1 : unit;
    }

    public boolean getScrollableTracksViewportWidth() {
        // Width follows the viewport, so no horizontal scrolling occurs.
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
