package net.rim.ide;

import java.awt.Container;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;

/**
 * View shell for leaf window types. Extends JInternalFrame.
 */
class IDEInternalFrame extends JInternalFrame implements IDEWindowContentHolder
{
    /**
     * Undoes the count added in the constructor, so the counter tracks frames not yet finalized.
     */
    public void finalize() throws Throwable {
        _objectCounter.count(-1);
        super.finalize();
    }

    IDEInternalFrame(IDE ide, String name, String title) {
        // Title, resizable, closable, maximizable, iconifiable
        super(title, true, true, true, true);
        // Paired with the decrement in finalize; every construction adds exactly one.
        _objectCounter.count(1);
        _ide = ide;
        _name = name;
        // The icon file name comes from the frame name, e.g. "Foo" gives "wFoo.gif"; when no icon
        // is found, the logo is used.
        ImageIcon icon = _ide.createImageIcon("w" + name + ".gif");
        setFrameIcon((icon != null) ? (icon) : (_ide.getImageRIMLogo()));
    }

    public String getNameOfFrame() {
        return _name;
    }
    
    /***
     * Remove the WindowContents from this frame.
     */
    public void clearContents() {
        // Returns early when nothing is set, so calling this twice is harmless.
        if (_contents == null) {
            return;
        }
        Container container = getContentPane();
        container.remove(_contents.getPanel());
        _contents = null;
    }

    /**
     * Set the WindowContents of this frame.
     * @param contents the WindowContents to use
     * @see WindowContents
     */
    public void setContents(WindowContents contents) {
        // Only the reference is replaced; a previous panel stays in the content pane unless
        // clearContents ran first.
        _contents = contents;

        Container container = getContentPane();
        container.add(_contents.getPanel());
        container.getParent().validate();

        /*
         * Let the contents handle mouse events on the content pane.
         */
        if (contents.getMouseListener() != null) {
            container.addMouseListener(contents.getMouseListener());
        }
    }

    /**
     * Get the WindowContents of this frame.
     * @return a WindowContents
     * @see WindowContents
     */
    public WindowContents getContents() {
        return _contents;
    }
    
    /**
     * A maximized frame is un-maximized before it is iconified.
     */
    public void setIcon(boolean b) throws PropertyVetoException {
        if (b) {
            setMaximum(false);
        }
        super.setIcon(b);
    }
    
    public void setSelected(boolean selected) {
        if (selected) {
            setVisible(true);
            // An iconified frame is restored through the window manager before selection.
            if (isIcon()) {
                _ide.getWindowManager().setIcon(this, false);
            }
            // A vetoed selection is ignored; the frame is still repainted.
            try {
                super.setSelected(true);
            }
            catch (PropertyVetoException pve) {
            }

            repaint();
        }
        else {
            try {
                super.setSelected(false);
            }
            catch (PropertyVetoException pve) {
            }
            repaint();
        }
    }
    
    /**
     * Only notifies listeners of the closing event; this call does not close the frame.
     */
    public void fireClosing() {
        fireInternalFrameEvent(InternalFrameEvent.INTERNAL_FRAME_CLOSING);
    }
    
    
    private String _name;
    
    // The contents of this WindowFrame
    //
    private WindowContents _contents;

    // The IDE this frame belongs to
    //
    private IDE _ide;

    private static ObjectCounter _objectCounter;

    // Static initializer
    //
    static {
        _objectCounter = new ObjectCounter("IDEInternalFrame");
    }
}
