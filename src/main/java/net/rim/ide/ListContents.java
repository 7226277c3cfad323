/*
 * Shows a scrollable list, with optional icons, whose rows come from overridable hooks, and routes
 * mouse, key, selection and navigation events back to those hooks. MyListModel forwards size,
 * element and icon lookups to the owner; if a hook throws, it logs the error and returns 0 or null
 * instead. The list selection is the only cursor: getPosition and setPosition check an index
 * against the model size before reading or writing it. moveTo selects a row and then scrolls it
 * into view twice, once at once and once later on the Swing event thread. A mouse release calls
 * iconClick, doubleClick, singleClick or the popup hook.
 */
package net.rim.ide;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//
// The ListContents class consists of a JList and the logic needed to fill
// it. Subclasses supply the contents by overriding:
//
// getSize() - returns the number of lines in the list
// getElementAt(int i) - returns the item on line i
//
// If the window contains an icon, the subclass should override getImage.
//
// A subclass may also override singleClick, doubleClick, iconClick,
// deleteItem, selectionChanged, getToolTip, popupMenu and canDropAt.
//

abstract class ListContents extends WindowContents implements Runnable {

  /**
   * Adapter that forwards to getSize, getElementAt and getImage; the list, the renderer and the
   * position checks all read rows through it.
   */
  protected MyListModel _model;
  protected MyList      _list;

  private JScrollPane _scroll;
  static final int    _bottomSlack = 3;
  /**
   * Set by the constructor; when true, rows are drawn with icons and a left-button release near a
   * row's left edge counts as an icon click.
   */
  boolean             _hasIcon;

  /**
   * Row index read by run(); hilite(int) writes it just before calling run and queueing it.
   */
  private int _hilite;

  //===========================================
  void grabFocus() {
    _ide.getWindowManager().moveFocusTo(this, _list);
  }


  //===========================================
  void setFont(Font f) {
    // A null font is ignored, so neither the window nor the list is ever given one.
    if (f == null) {
      return;
    }
    super.setFont(f);
    // Guards the time before the constructor has assigned _list, which happens after the
    // superclass constructor runs.
    if (_list != null) {
      _list.setFont(f);
    }
  }


  // ===========================================
  String getToolTip(int row, int index) {
    // Default gives no tooltip; index is the character column under the pointer, or -1 when the
    // pointer is off the text.
    return null;
  }


  // ===========================================
  int getSize() {
    return 0;
  }


  // ===========================================
  Object getElementAt(int i) {
    return null;
  }


  // ===========================================
  ImageIcon getImage(int i) {
    return null;
  }


  // ===========================================
  void doubleClick(int index) throws IDEError {
  }


  // ===========================================
  void singleClick(int index) throws IDEError {
  }


  // ===========================================
  void iconClick(int index) throws IDEError {
  }


  // ===========================================
  void deleteItem(int row) throws IDEError {
  }


  // ===========================================
  void selectionChanged() throws IDEError {
  }


  // ===========================================
  void saveSettings(String name) {
    super.saveSettings(name);
  }


  // ===========================================
  void restoreSettings(String name) {
    super.restoreSettings(name);
  }


  // ===========================================
  static class MyListModel extends AbstractListModel {
    private final ListContents owner;

    MyListModel(ListContents owner) {
      this.owner = owner;
    }

    /**
     * A failing hook is logged and treated as an empty list, so painting and the size checks
     * elsewhere still get a number.
     */
    public int getSize() {
      try {
        return owner.getSize();
      } catch (Throwable e) {
        Util.logError(e);
        return 0;
      }
    }

    public Object getElementAt(int i) {
      try {
        return owner.getElementAt(i);
      } catch (Throwable e) {
        Util.logError(e);
        return null;
      }
    }

    ImageIcon getImage(int i) {
      try {
        return owner.getImage(i);
      } catch (Throwable e) {
        Util.logError(e);
        return null;
      }
    }

    void update() {
      // Marks every row from 0 to getSize()-1 as changed; for an empty list the range is 0 to -1.
      fireContentsChanged(this, 0, getSize() - 1);
    }
  }

  // ============================================
  static class MyList extends JList {
    private final ListContents owner;

    MyList(ListContents owner, ListModel dataModel) {
      super(dataModel);
      this.owner = owner;
      owner.initDND(this);
    }

    protected void processKeyEvent(KeyEvent e) {
      // The owner sees each key first; JList's own key handling runs only if the owner did not
      // consume the event.
      owner.commonKeyEvent(e);
      if (!e.isConsumed()) {
        super.processKeyEvent(e);
      }
    }

    // Returns the character index under the mouse within the cell text,
    // or -1 if the mouse is not over the text.

    public int getMouseColumn(MouseEvent event) {
      Point p = event.getPoint();
      int row = locationToIndex(p);
      if (row == -1) {
        return -1;
      }

      Object value = owner._model.getElementAt(row);
      // Renders the row with the list's own renderer so the text is measured with the same font
      // and icon it is drawn with; the JLabel cast relies on the renderer being a
      // DefaultListCellRenderer.
      Component c = owner._list.getCellRenderer()
          .getListCellRendererComponent(owner._list, value, row, false, false);
      JLabel l = (JLabel) c;
      int index;
      FontMetrics fm = l.getFontMetrics(l.getFont());
      int start;
      // Text begins after the icon width plus the icon-text gap.
      if (l.getIcon() == null) {
        start = 0;
      } else {
        start = l.getIconTextGap() + l.getIcon().getIconWidth();
      }

      String str = l.getText();
      if (p.x >= start && p.x < start + fm.stringWidth(str)) {
        // Finds the first prefix whose width reaches the pointer; for "abc" at 7 px per character
        // and p.x = 10, prefix "a" (7) is passed, "ab" (14) stops the loop at index 2, and column
        // 1 is returned.
        for (index = 1; index <= str.length() && p.x > start + fm.stringWidth(str.substring(0, index)); index++) {
          ;
        }

        return index - 1;
      }
      return -1;
    }

    //===========================================================
    public String getToolTipText(MouseEvent event) {
      Point p = event.getPoint();
      // locationToIndex returns the nearest row, so row is -1 only for an empty list.
      int row = locationToIndex(p);
      return owner.getToolTip(row, getMouseColumn(event));
    }
  }


  //===========================================
  void copy() {
    // Rows are taken in ascending index order and joined by newlines, so selecting "a" and "b"
    // copies "a\nb".
    int[] tocopy = _list.getSelectedIndices();
    StringBuffer buffer = new StringBuffer();
    boolean first = true;
    for (int i = 0; i < tocopy.length; i++) {
      if (!first) {
        buffer.append("\n");
      }
      first = false;
      buffer.append(getElementAt(tocopy[i]).toString());
    }
    _ide.toClipboard(buffer);
  }


  //===========================================
  boolean canCopy() {
    return _list.getSelectedIndices().length != 0;
  }


  // ===========================================
  boolean deleteItem() throws IDEError {
    // After the hook removes the row, the same index is reselected, now holding the next row, or
    // the new last row if the last one was deleted: with 3 rows, deleting index 2 leaves size 2
    // and selects 1.
    int index = _list.getSelectedIndex();
    deleteItem(index);
    if (index >= _model.getSize()) {
      index = _model.getSize() - 1;
    }
    // An emptied list, or a call with no selection on an empty list, leaves nothing to select.
    if (index == -1) {
      return true;
    }
    moveTo(index);
    activated();
    return true;
  }


  // ===========================================
  static class MyListCellRenderer extends DefaultListCellRenderer {
    private final ListContents owner;

    MyListCellRenderer(ListContents owner) {
      this.owner = owner;
    }

    //===========================================
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (index >= owner.getSize()) {
        return c; // index beyond the model, no icon
      }
      if (c instanceof JLabel) {
        ((JLabel) c).setIcon(owner._model.getImage(index));
      }
      return c;
    }
  }


  // ===========================================
  JPopupMenu popupMenu(int row, int column) throws IDEError {
    return null;
  }

  //===========================================
  // DRAG LIST
  //===========================================

  boolean canDropAt(int index) {
    return true;
  }


  // ===========================================
  boolean canDropAt(Point p) {
    // The point maps to the nearest row, or -1 for an empty list.
    return canDropAt(_list.locationToIndex(p));
  }


  // ===========================================
  // COMMON POPUP MENU HANDLER
  // ===========================================

  //===========================================
  JPopupMenu makePopup() throws IDEError {
    // Uses the first selected row and column 0, since there is no pointer position when the popup
    // comes from the keyboard.
    int index = _list.getSelectedIndex();
    if (index == -1) {
      return null;
    }
    return popupMenu(index, 0);
  }


  //===========================================
  // Shows the popup menu below the selected cell
  // ===========================================
  void showPopup() throws IDEError {
    int index = _list.getSelectedIndex();
    if (index == -1) {
      return;
    }
    JPopupMenu popup = popupMenu(index, 0);
    Rectangle r = _list.getCellBounds(index, index);
    // getCellBounds can return null; the popup then opens at the list's top-left corner.
    if (r == null) {
      r = new Rectangle();
    }
    // Places the menu just below the selected cell.
    _ide.getWindowManager().showPopup(popup, this, _list, r.x, r.y + r.height);
  }


  //===========================================
  // COMMON MOUSE HANDLER
  //===========================================

  static class MyMouseListener extends MouseAdapter {
    private final ListContents owner;

    MyMouseListener(ListContents owner) {
      this.owner = owner;
    }

    //===========================================
    public void mousePressed(MouseEvent e) {
      owner._ide.getWindowManager().activateWindow(owner);
      Point p = e.getPoint();
      int index = owner._list.locationToIndex(p);
      // setPosition ignores -1, so a press on an empty list changes nothing.
      owner.setPosition(index);
    }


    //===========================================
    public void mouseReleased(MouseEvent e) {
      try {
        Point p = e.getPoint();
        int index = owner._list.locationToIndex(p);
        int modifiers = e.getModifiers();
        if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
          // Selects the row under the pointer first so popupMenu receives that row, along with the
          // character column under the pointer.
          owner.setPosition(index);
          JPopupMenu popup = owner.popupMenu(owner._list.getSelectedIndex(), owner._list.getMouseColumn(e));
          owner._ide.getWindowManager().showPopup(popup, owner, owner._list, e.getX(), e.getY());
        } else if ((modifiers & InputEvent.BUTTON1_MASK) != 0) {
          if (index == -1) {
            return;
          }
          Rectangle r = owner._list.getCellBounds(index, index);
          // The icon area is taken as a square as wide as the row is high: with 16-pixel rows, x
          // from 0 to 15 is an icon click.
          if (r != null && owner._hasIcon && p.x < r.height) {
            owner.iconClick(index);
          } else if (e.getClickCount() >= 2) {
            owner.doubleClick(index);
          } else {
            owner.singleClick(index);
          }
        }
      } catch (IDEError x) {
        // Only IDEError from the hooks is reported here; other exceptions go on to Swing.
        owner._ide.error(x);
      }
    }
  }

  //===========================================
  ListContents(Container frame, IDE ide) {
    // Lists built with this constructor render icons.
    this(frame, ide, true);
  }

  //===========================================
  ListContents(Container frame, IDE ide, boolean hasIcon) {
    super(frame, ide);
    _model = new MyListModel(this);
    _list = new MyList(this, _model);

    _list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        try {
          // Runs for every selection event, including those sent while the selection is still
          // adjusting.
          selectionChanged();
        } catch (IDEError ie) {
          _ide.error(ie);
        }
      }
    });

    _hasIcon = hasIcon;
    if (hasIcon) {
      // Without this renderer JList's default one is used and getImage is never consulted.
      _list.setCellRenderer(new MyListCellRenderer(this));
    }

    _list.setVisible(true);
    _scroll = new JScrollPane(_list);
    _scroll.setVisible(true);

    // A single card, so the scroll pane fills the whole panel; "Centre" is only the card's name.
    _panel.setLayout(new CardLayout());
    _panel.add(_scroll, "Centre");
    _mouseListener = new MyMouseListener(this);
    _list.addMouseListener(_mouseListener);
    _list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // A non-null tooltip registers the list with the tooltip manager, so
    // getToolTipText(MouseEvent) is asked for each row.
    _list.setToolTipText("");
  }

  //===========================================
  // Returns -1 if there is no selection or the selection is outside
  // the bounds of the list.
  //===========================================

  private int getPosition() {
    int pos = _list.getSelectedIndex();
    if (pos == -1) {
      return -1;
    }
    // Rejects a selection left beyond the end after the model shrank.
    if (pos >= _model.getSize()) {
      return -1;
    }
    return pos;
  }

  private boolean setPosition(int index) {
    if (index < 0) {
      return false;
    }
    if (index >= _model.getSize()) {
      return false;
    }
    // Replaces any multiple selection with this single row.
    _list.setSelectedIndex(index);
    return true;
  }


  //===========================================
  // Scrolls the highlighted cell, with room for two more cells below it,
  // into view.
  //===========================================

  public void run() {
    Rectangle r = _list.getCellBounds(_hilite, _hilite);
    if (r == null) {
      return;
    }
    // Triples the cell height: a 16-pixel row at y = 160 becomes 160 to 208, bringing up to two
    // following rows into view.
    r.height *= 3;
    _list.scrollRectToVisible(r);
  }


  //===========================================
  private void hilite(int index) {
    _hilite = index;
    run();
    // Scrolls now and again after events already pending on the event thread are processed.
    SwingUtilities.invokeLater(this);
  }

  // move to a specified location - returns success

  boolean moveTo(int index) {
    try {
      if (!setPosition(index)) {
        return false;
      }
      hilite(index);
    } catch (Throwable t) {
      // Any failure while selecting or scrolling is reported only as a false return.
      return false;
    }
    return true;
  }

  //===========================================
  void updateContents() throws IDEError {
    _model.update();
  }


  // ===========================================
  // COMMON CURSOR NAVIGATION LOGIC
  // ===========================================

  // ===========================================
  String getString(int direction) {
    int pos = getPosition();
    if (pos == -1) {
      return "";
    }
    // The direction is ignored; a list row has one string whatever the search direction.
    return _model.getElementAt(pos).toString();
  }


  // ===========================================
  boolean getEOL(int direction) {
    return true;
  }


  //===========================================
  boolean top(int direction) {
    if (getSize() == 0) {
      return false;
    }
    // A positive direction starts at the first row; any other value starts at the last row.
    if (direction > 0) {
      return setPosition(0);
    }
    return setPosition(getSize() - 1);
  }


  //===========================================
  boolean move(int direction) {
    // From row 4, direction -1 selects row 3; with no selection the start is -1, so direction 1
    // selects row 0.
    return setPosition(getPosition() + direction);
  }


  //===========================================
  String getHilite() {
    return null;
  }


  //===========================================
  void hilite(int direction, int index, int length) {
    // The arguments are ignored; the selected row is scrolled into view, and with no selection
    // _hilite becomes -1 and run does nothing.
    hilite(getPosition());
  }


  //===========================================
  int savePosition() {
    return getPosition();
  }

  //===========================================
  void restorePosition(int pos) {
    // Restoring -1 from a save made with no selection leaves the current selection as it is.
    setPosition(pos);
  }


  //===========================================
  void doubleClick() throws IDEError {
    // With no selection the hook receives -1.
    doubleClick(_list.getSelectedIndex());
  }

  //===========================================
  // DRAG LIST
  //===========================================

  String getDragItem() {
    int pos = getPosition();
    if (pos == -1) {
      return null;
    }
    // Gives the selected row's text, or null when nothing valid is selected.
    return _model.getElementAt(pos).toString();
  }

}
