package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A set of tabs where each tab has contents as well
 */
public class TabbedContents extends WindowContents implements ChangeListener
{
    /**
     * The swing JTabbedPane wrapped by this class
     */
    protected JTabbedPane _tabbedPane;
    /**
     * Contents of the various tabs
     */
    protected Vector /* of WindowContents */ _contents = new Vector();
    /**
     * The currently selected tab
     */
    private int _selectedIndex;

    /**
     * TabbedContents constructor
     */
    TabbedContents(Container frame, IDE ide)
    {
        super(frame, ide);
        // Puts the tab strip into the panel that the superclass created.
        initialize(_panel, frame);
    }

    /**
     * Set the font 
     */
    void setFont(Font f)
    {
        // A null font is ignored, and neither this container nor any tab is changed.
        if (f == null)
            return;

        super.setFont(f);

        for (int i = 0; i < _contents.size(); i++)
        {
            ((WindowContents)_contents.elementAt(i)).setFont(f);
        }
    }

    /**
     * Get the number of tabs
     */
    int getTabCount()
    {
        return _contents.size();
    }

    /**
     * Initialize the sizes and layouts
     */
    private void initialize(Container c, Container frame)
    {
        c.setLayout(new BorderLayout());

        _tabbedPane = new JTabbedPane();
        // Registering here means adding the first tab and every later selection change call
        // stateChanged.
        _tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
        _tabbedPane.addChangeListener(this);
        c.add(_tabbedPane);
    }

    /**
     * Handle when a tab is selected
     */
    void tabSelected(int index)
    {
    }

    /**
     * Remove all contents and tabs
     */
    void removeAll()
    {
        _tabbedPane.removeAll();
        _contents.clear();
        // -1 means no earlier tab exists, so the next selection does not send losingFocus.
        _selectedIndex = -1;
    }

    /**
     * Notification that an event occurred on this component
     */
    public void stateChanged(ChangeEvent e)
    {
        // -1 is reported when no tab is selected, for example after removeAll.
        int index = _tabbedPane.getSelectedIndex();
        if (index == -1)
            return;

        // Only a different, previously selected tab gets losingFocus, and it gets it before the
        // new tab gains focus. Reselecting the same index calls gainingFocus again with no
        // losingFocus.
        if (_selectedIndex != -1 && _selectedIndex != index)
            ((WindowContents)_contents.elementAt(_selectedIndex)).losingFocus();

        ((WindowContents)_contents.elementAt(index)).gainingFocus();

        _selectedIndex = index;

        // An empty hook, called after the new index is recorded.
        tabSelected(index);
    }

    /**
     * Add an item to the tabbed contents
     */
    protected void addTab(String resource, WindowContents contents)
    {
        // The contents must be stored before the tab is added. Adding the first tab selects it and
        // calls stateChanged, which looks up _contents at that index.
        _contents.add(contents);
        _tabbedPane.add(_ide.getResource(resource), contents.getPanel());
    }

    /**
     * Set focus to this component
     */
    void grabFocus()
    {
        // Like every method that forwards to getSelectedContents, this needs a selected tab; with
        // none selected, the lookup at index -1 throws.
        getSelectedContents().grabFocus();
    }

    /**
     * Get the index of the selected tab
     */
    protected int getSelectedIndex()
    {
        return _tabbedPane.getSelectedIndex();
    }

    /**
     * Get the currently selected tab
     */
    protected WindowContents getSelectedContents()
    {
        return ((WindowContents)_contents.elementAt(_tabbedPane.getSelectedIndex()));
    }

    /**
     * Get the contents of a tab by index
     */
    WindowContents getContentsAt(int index)
    {
        // Out-of-range indexes give null instead of throwing.
        if (index >= 0 && index < _contents.size())
            return ((WindowContents)_contents.elementAt(index));
        return null;
    }

    /**
     * Set the selected tab
     */
    void setSelectedContents(WindowContents contents)
    {
        // The contents must already have been added with addTab, because the tab is found by its
        // panel.
        _tabbedPane.setSelectedComponent(contents.getPanel());
    }

    /**
     * See WindowContents#activated for docs
     */
    void activated()
    {
        getSelectedContents().activated();
    }

    /**
     * See WindowContents#prepareCursor for docs
     */
    boolean prepareCursor(int direction)
    {
        return getSelectedContents().prepareCursor(direction);
    }

    /**
     * See WindowContents#destroyCursor for docs
     */
    void destroyCursor()
    {
        getSelectedContents().destroyCursor();
    }

    /**
     * See WindowContents#getString for docs
     */
    String getString(int direction)
    {
        return getSelectedContents().getString(direction);
    }

    /**
     * See WindowContents#top for docs
     */
    boolean top(int direction)
    {
        return getSelectedContents().top(direction);
    }

    /**
     * See WindowContents#supportsReplace for docs
     */
    boolean supportsReplace()
    {
        return getSelectedContents().supportsReplace();
    }

    /**
     * See WindowContents#prepareForReplace for docs
     */
    boolean prepareForReplace()
    {
        return getSelectedContents().prepareForReplace();
    }

    /**
     * See WindowContents#replaceHilite for docs
     */
    void replaceHilite(String replacement)
    {
        getSelectedContents().replaceHilite(replacement);
    }

    /**
     * See WindowContents#beginReplacementGroup for docs
     */
    void beginReplacementGroup()
    {
        getSelectedContents().beginReplacementGroup();
    }

    /**
     * See WindowContents#endReplacementGroup for docs
     */
    void endReplacementGroup()
    {
        getSelectedContents().endReplacementGroup();
    }

    /**
     * See WindowContents#undoReplace for docs
     */
    void undoReplace() throws IDEError
    {
        getSelectedContents().undoReplace();
    }

    /**
     * See WindowContents#move for docs
     */
    boolean move(int direction)
    {
        return getSelectedContents().move(direction);
    }

    /**
     * See WindowContents#getEOL for docs
     */
    boolean getEOL(int direction)
    {
        return getSelectedContents().getEOL(direction);
    }

    /**
     * See WindowContents#getHilite for docs
     */
    String getHilite()
    {
        return getSelectedContents().getHilite();
    }

    /**
     * See WindowContents#hilite for docs
     */
    void hilite(int direction, int index, int length)
    {
        getSelectedContents().hilite(direction, index, length);
    }

    /**
     * See WindowContents#savePosition for docs
     */
    int savePosition()
    {
        return getSelectedContents().savePosition();
    }

    /**
     * See WindowContents#restorePosition for docs
     */
    void restorePosition(int pos)
    {
        getSelectedContents().restorePosition(pos);
    }

    /**
     * See WindowContents#clear for docs
     */
    void clear() throws IDEError
    {
        for (int i = 0; i < _contents.size(); i++)
            ((WindowContents)_contents.elementAt(i)).clear();
        super.clear();
    }

    /**
     * See WindowContents#prepareForClosing for docs
     */
    boolean prepareForClosing(boolean multiSave)
    {
        // Stops at the first tab that refuses, so later tabs and this container are not asked.
        for (int i = 0; i < _contents.size(); i++)
            if (!((WindowContents)_contents.elementAt(i)).prepareForClosing(multiSave))
                return false;
        return super.prepareForClosing(multiSave);
    }

    /**
     * See WindowContents#closing for docs
     */
    void closing()
    {
        for (int i = 0; i < _contents.size(); i++)
            ((WindowContents)_contents.elementAt(i)).closing();
        super.closing();
    }

    /**
     * See WindowContents#update for docs
     */
    void update()
    {
        for (int i = 0; i < _contents.size(); i++)
            ((WindowContents)_contents.elementAt(i)).update();
        super.update();
    }

    /**
     * See WindowContents#resetPopupAccelerators for docs
     */
    void resetPopupAccelerators()
    {
        for (int i = 0; i < _contents.size(); i++)
            ((WindowContents)_contents.elementAt(i)).resetPopupAccelerators();
        super.resetPopupAccelerators();
    }

    /**
     * See WindowContents#updateImmediately for docs
     */
    void updateImmediately() throws IDEError
    {
        for (int i = 0; i < _contents.size(); i++)
            ((WindowContents)_contents.elementAt(i)).updateImmediately();
        super.updateImmediately();
    }

    /**
     * See WindowContents#redraw for docs
     */
    void redraw() throws IDEError
    {
        for (int i = 0; i < _contents.size(); i++)
            ((WindowContents)_contents.elementAt(i)).redraw();
        super.redraw();
    }

    /**
     * Repopulate the tabbed contents with data saved by a previous session
     */
    void restoreSettings(String name)
    {
        super.restoreSettings(name);
        for (int i = 0; i < _contents.size(); i++)
            ((WindowContents)_contents.elementAt(i)).restoreSettings(name);

        // Tabs must already be added. A saved index past the current tab count falls back to the
        // first tab, and child settings are restored before the selection.
        int index = _ide.getProperties().getIntProperty(name + "Selection");
        if (index >= _tabbedPane.getTabCount())
        {
            index = 0;
        }
        _tabbedPane.setSelectedIndex(index);
    }

    /**
     * Save the current tabbed contents on exit
     */
    void saveSettings(String name)
    {
        super.saveSettings(name);
        for (int i = 0; i < _contents.size(); i++)
            ((WindowContents)_contents.elementAt(i)).saveSettings(name);

        // Stored under the same key that restoreSettings reads.
        _ide.getProperties().putIntProperty(name + "Selection", _tabbedPane.getSelectedIndex());
    }

    /**
     * See WindowContents#makePopup for docs
     */
    JPopupMenu makePopup() throws IDEError
    {
        return getSelectedContents().makePopup();
    }

    /**
     * See WindowContents#showPopup for docs
     */
    void showPopup() throws IDEError
    {
        getSelectedContents().showPopup();
    }

    /**
     * See WindowContents#cut for docs
     */
    void cut() throws IDEError
    {
        getSelectedContents().cut();
    }

    /**
     * See WindowContents#copy for docs
     */
    void copy() throws IDEError
    {
        getSelectedContents().copy();
    }

    /**
     * See WindowContents#paste for docs
     */
    void paste() throws IDEError
    {
        getSelectedContents().paste();
    }

    /**
     * See WindowContents#canPaste for docs
     */
    boolean canPaste()
    {
        return getSelectedContents().canPaste();
    }

    /**
     * See WindowContents#canCut for docs
     */
    boolean canCut()
    {
        return getSelectedContents().canCut();
    }

    /**
     * See WindowContents#canCopy for docs
     */
    boolean canCopy()
    {
        return getSelectedContents().canCopy();
    }

    /**
     * See WindowContents#canUndo for docs
     */
    boolean canUndo()
    {
        return getSelectedContents().canUndo();
    }

    /**
     * See WindowContents#canRedo for docs
     */
    boolean canRedo()
    {
        return getSelectedContents().canRedo();
    }

    /**
     * See WindowContents#losingFocus for docs
     */
    void losingFocus()
    {
        getSelectedContents().losingFocus();
    }

    /**
     * See WindowContents#gainingFocus for docs
     */
    void gainingFocus()
    {
        getSelectedContents().gainingFocus();
    }

    /**
     * Set the identifier used to associate contextual help to this component
     */
    void setHelpID(String id)
    {
        // Every tab gets the same help id as its container.
        super.setHelpID(id);
        for (int i = 0; i < _contents.size(); i++)
            ((WindowContents)_contents.elementAt(i)).setHelpID(id);
    }
}
