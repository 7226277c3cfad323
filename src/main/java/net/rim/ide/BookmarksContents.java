/*
 * Presents the IDE's bookmarks as a four-column table of file, line, column and name on top of
 * TableContents, reading each row straight from the Bookmarks list held in _bookmarks.
 * updateContents fetches that list from the IDE, and clear drops it, so the table shows no rows
 * until the next update. Clicking the icon or double-clicking a row jumps to that bookmark, and
 * the popup offers delete, rename and show source. Editing the name cell replaces the bookmark
 * with a renamed copy.
 */
package net.rim.ide;

import java.awt.Container;
import java.io.File;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
* Bookmark selection window
*/
class BookmarksContents extends TableContents
{
  /** The current bookmarks */
  private Bookmarks _bookmarks;

  /** The file Icon */
  private ImageIcon _iconFile;

  /** File name column index */
  private static final int COL_FILENAME  = 0;

  /** Line column index */
  private static final int COL_LINE   = 1;

  /** Column number column index */
  private static final int COL_COL  = 2;

  /** Name column index */
  private static final int COL_NAME  = 3;

  /** Number of columns */
  private static final int NUM_COLUMNS = 4;
  
  /**
   * Maps a table row to its bookmark, returning null for negative rows or rows at or past the
   * bookmark count so callers can ignore clicks outside the list.
   */
  Bookmark getMark(int row)
  {
    if (row<0)
      return null;
    if (row>=_bookmarks.getNumBookmarks())
      return null;
    return _bookmarks.getBookmark(row);
  }

  ////////////////////////////////////////////////////////////
  public void finalize() throws Throwable
  {
    super.finalize();
  }

////////////////////////////////////////////////////////////
  public BookmarksContents(Container frame, IDE ide)
  {
    super(frame, ide, true);
    _iconFile = _ide.createImageIcon("bookmark.gif");
  }

  ////////////////////////////////////////////////////////////
  JPopupMenu popupMenu(int row, int col) throws IDEError
  {
    if (getMark(row)==null)
      return null;

    Hashtable popupMap = new Hashtable();
    // Each popup key is paired with an action; delete and show source call the inherited
    // no-argument forms, while rename calls the method below.
    popupMap.put("PopupBookmarksDelete", new PopupAction() {void doit() throws IDEError {deleteItem();}});
    popupMap.put("PopupBookmarksRename", new PopupAction() {void doit() throws IDEError {rename();}});
    popupMap.put("PopupBookmarksShowSource", new PopupAction() {void doit() throws IDEError {doubleClick();}});
    return _ide.getMenu().createPopup("Bookmarks", popupMap);
  }

////////////////////////////////////////////////////////////
  void rename()
  {
    // Puts the cursor on the name cell of the selected row before entering edit mode, because the
    // name column is the only editable one.
    moveTo(getSelectedRow(), COL_NAME);
    enterEditMode();
  }

////////////////////////////////////////////////////////////
  void doubleClick(int row) throws IDEError
  {
    // Double-click and icon click behave the same: both move to the bookmark's position.
    iconClick(row);
  }

////////////////////////////////////////////////////////////
  void iconClick(int row) throws IDEError
  {
    Bookmark mark = getMark(row);
    if (mark==null)
      return;

    mark.moveTo();
  }

  ////////////////////////////////////////////////////////////
  void deleteItem(int row) throws IDEError
  {
    Bookmark mark = getMark(row);
    if (mark==null)
      return;

    _bookmarks.deleteBookmark(mark);
  }

////////////////////////////////////////////////////////////
  int getColumnCount()
  {
    return NUM_COLUMNS;
  }

////////////////////////////////////////////////////////////
  int getRowCount()
  {
    // A null list, before the first update or after clear, reads as an empty table.
    return _bookmarks==null ? 0 : _bookmarks.getNumBookmarks();
  }

////////////////////////////////////////////////////////////
  String getColumnName(int col)
  {
    switch(col)
    {
      case COL_FILENAME:
        return _ide.getResource("BookmarksFile");
      case COL_LINE:
        return _ide.getResource("BookmarksLine");
      case COL_COL:
        return _ide.getResource("BookmarksColumn");
      case COL_NAME:
        return _ide.getResource("BookmarksName");
    }
    return "";
  }

////////////////////////////////////////////////////////////
  ImageIcon getImage(int i)
  {
    // Every row shows the same bookmark icon, whatever the index.
    return _iconFile;
  }

  ////////////////////////////////////////////////////////////
  Object getValueAt(int row, int col)
  {
    Bookmark mark = getMark(row);
    switch(col)
    {
      case COL_FILENAME:
        return mark.getFile();
      case COL_LINE:
        // Line numbers are held zero-based and shown one-based, so a stored 0 displays as "1"; the
        // column is shown as stored.
        return Integer.toString(mark.getLineNum()+1);
      case COL_COL:
        return Integer.toString(mark.getColumn());
      case COL_NAME:
        return mark.getName();
    }
    return "";
  }

  /////////////////////////////////////////////////////////////////////////////
  boolean isCellEditable(int row, int col)
  {
    return col == COL_NAME;
  }

  /////////////////////////////////////////////////////////////////////////////
  void setValueAt(Object value, int row, int col)
  {
    Bookmark mark = getMark(row);
    // Only the name column is editable, so the new value is always taken as the name and the
    // column argument is not consulted.
    String name = value.toString();
    File file = mark.getFile();
    int lineNum = mark.getLineNum();
    int column = mark.getColumn();

    // The bookmark is rebuilt with the new name and the old file, line and column; if makeBookmark
    // returns null, the old bookmark stays unchanged.
    Bookmark newMark = Bookmarks.makeBookmark(_ide, name, file.getPath(), lineNum, column);
    if (newMark != null)
      _bookmarks.replaceBookmark(mark, newMark);
  }

////////////////////////////////////////////////////////////
  void clear() throws IDEError
  {
    _bookmarks = null;
    super.updateContents();
  }

////////////////////////////////////////////////////////////
  void updateContents() throws IDEError
  {
    // The list is refreshed from the IDE before the base refresh runs, so the row count and values
    // come from the current bookmarks.
    _bookmarks = _ide.getBookmarks();
    super.updateContents();
  }
}
