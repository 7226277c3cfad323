package net.rim.ide;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Contents of a resource editor table for one resource file. Each row shows
 * the key from the resource header and the line of that key in this file.
 * <p>
 * The last row holds the edit line: a line the user fills in to add a new
 * resource. It belongs to no resource file until the key (and, for files
 * other than the header, the value) has been entered.
 */
public class ResourceContents extends TableContents implements ChangeListener {
    IDE _ide;
    // _data[row][KEY_COLUMN] holds the header line, _data[row][VALUE_COLUMN] the line of this file.
    ResourceLine[][] _data = new ResourceLine[0][0];
    ResourceEditorContents _resourceEditor; // the tool window that hosts this
    private ResourceFile _resourceFile; // the file that defines key/value pairs
    // The last line represents a new line that the user adds;
    // it doesn't have a listing in any resource file yet.
    private ResourceLine _editLine = null;
    String _rcName = null; // the name for saving properties
    boolean _isColumnWidthAdjusting = false; // flag to ignore column listeners while adjusting
    /**
     * Cleared by commonKeyEvent for keys that must not start an edit.
     * ResourceCellEditor.isCellEditable vetoes one edit on it and then sets it back to true.
     */
    boolean _isValidKey = true;
    /**
     * Set by ResourceCellEditor while it asks for a checkout. A request for an editor that arrives
     * during that checkout gets no editor instead of starting a second checkout.
     */
    boolean _checkOutInProgress = false;
    /**
     * Cell recorded by canDropAt and read later by itemDropped.
     */
    int _dropRow;
    int _dropCol;
    static final int KEY_COLUMN = 0;
    static final int VALUE_COLUMN = 1;
    /**
     * A key is rejected only when it equals one of these exactly; the match is case-sensitive.
     */
    private static final String[] RESERVED_WORDS = {
        "boolean", "byte", "char", "class", "double",
        "false", "final", "float", "int", "long", "new",
        "null", "short", "true", "void" };
    /**
     * Set while restoreSelectedCell changes the selection, so the selection listeners do not store
     * the intermediate selections back into the resource editor.
     */
    boolean _isRestoringCell = false;

    public void finalize() throws Throwable {
        super.finalize();
    }
    
    ResourceContents(Container frame, IDE ide, ResourceFile resourceFile, 
                     ResourceEditorContents resEd) {
        super(frame, ide, true, true);
        _ide = ide;
        _resourceEditor = resEd;
        _resourceFile = resourceFile;
        getTable().setBackground(_ide.getColorBackground());
        getTable().setForeground(_ide.getColorPlain());
        // Without a resource file or header, resourceFileExists closes the editor and the
        // constructor stops here, before any listener, editor or data is set up.
        if (!resourceFileExists()) { // don't do any more with a non-sane bundle
            return;
        }
        setResourceLineEditor();
        
        // track the scroll position so it can be restored later
        getScrollPane().getViewport().addChangeListener(this);
        // Only the final event of a selection gesture is stored, so the remembered cell is the one
        // the user ends on.
        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                saveSelectedCell();
                getTable().repaint();
            }
        });
            
        getTable().getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnSelectionChanged(ListSelectionEvent e) {
                saveSelectedCell();
            }
            
            // Saved widths are applied again whenever the model rebuilds its columns.
            public void columnAdded(TableColumnModelEvent e) {
                restoreColumnWidths();
            }
            
            public void columnMarginChanged(ChangeEvent e) {}
            public void columnMoved(TableColumnModelEvent e) {}
            public void columnRemoved(TableColumnModelEvent e) {}        
        });
        
        getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTable().getSelectionModel().setValueIsAdjusting(true);
        getTable().setRowSelectionAllowed(true);
        getTable().setColumnSelectionAllowed(true);            
        getTable().setSelectionBackground(_ide.getColorResourceSelectionLine());
        setTableCellComparator(new BlankComparator());
        update(); // build the _data array
        
        // Prefix for the properties this table stores, such as the sort column and column widths.
        _rcName = _ide.getWindowManager().getName(this);
    }

    /* 
     * Perform a sort on the table. 
     */
    void sortTable(int col) {
      // Only the key and value columns sort; any other index is ignored.
      if (col < KEY_COLUMN || col > VALUE_COLUMN)
          return;
      super.sortTable(col);
      _resourceEditor.canSort(true); // tell editor that this isViewSorted
      // Remembered per window under the _rcName prefix.
      _ide.getProperties().putIntProperty(_rcName + "ResourceEditorSortColumn", col);
      
      _model.fireTableStructureChanged();
      _model.fireTableDataChanged();
    }
    
    /**
     * The last line of the table contains a special line (that doesn't
     * belong to any resource file until the 'return' is hit).
     */
    void createNewEditLine() {
        // The edit line has an empty key and value. It is the same object in both columns of the
        // last row, which is how isEditLine recognises it.
        _editLine = new ResourceLine (_ide, _resourceFile, "", "");
        int row = _data.length - 1;
        // With one row or none, the slot is left as it is; updateContents writes the edit line
        // into the last row itself after every rebuild.
        if (row > 0) {
            _data[_data.length-1][KEY_COLUMN] = _editLine;
            _data[_data.length-1][VALUE_COLUMN] = _editLine;
            getTable().tableChanged(new TableModelEvent(_model, row));
        }
    }
    
    /**
     * The user might be currently editing a cell that
     * has not yet fired when the file is about to be
     * saved, so stop the editing first.
     */
    void prepareForSave() {
        // let the editing cell know that we're about to save
        if (!getTable().isEditing()) return;
        int row = getSelectedRow();
        int col = getTable().getSelectedColumn();
        if (row < 0 || col < 0) return;
        // Committing goes through setValueAt, which may add or change lines and mark files
        // changed, so the pending text becomes part of what is saved.
        TableCellEditor tce = getTable().getCellEditor(row, col);
        boolean stop = false;
        if (tce != null) {
            stop = tce.stopCellEditing(); // might cause a save
        }
    }

    /**
     * Ask the user to checkout the resource that contains the passed-in column.
     */
    boolean ensureResourceEditable (int col) {
        if (!resourceFileExists()) {
           return false;
        }
        // The key column edits the header and the value column edits this file. Each gets one
        // checkout attempt, and the result is its editable state afterwards. Any other column is
        // never editable.
        switch (col) {
        case KEY_COLUMN:
          if (getHeader().canEdit()) return true;
          triggerCheckout(getHeader());
          return getHeader().canEdit();
        case VALUE_COLUMN:
          if (_resourceFile.canEdit()) return true;
          triggerCheckout(_resourceFile);
          return _resourceFile.canEdit();
        }
        return false;
    }

    /**
     * Return the resource bundle of the resource editor
     * with which this was created.
     */
    IDEResourceBundle getResourceBundle() {
        return _resourceEditor.getResourceBundle();
    }
    
    void addColumnListeners() {
        int cols = getTableColumnCount();
        if (cols < 2) {
            return;
        }
        for (int i = 0; i < cols; i++) {
          getTable().getColumnModel().getColumn(i).addPropertyChangeListener(
              new MyColumnListener (i, this));
        }
    }

    boolean setAsOriginalLocale (boolean b) {
        if (!resourceFileExists()) {
           return false;
        }
        // A file that is already the original locale needs nothing. Otherwise the answer is
        // whether this file can be edited after a checkout attempt.
        if (_resourceFile.isOriginalLocaleResource()) return true;
        triggerCheckout(_resourceFile);
        boolean canEdit = _resourceFile.canEdit();
        if (!canEdit) return false;
        return true;
    }

    /**
     * This resource editor is getting focus.
     * Restore the column widths, scroll position and selection.
     */ 
    void gainingFocus() {
        grabFocus();
        restoreColumnWidths();
        restoreSelectedPoint();
        restoreSelectedCell();
    }
    
    void losingFocus() {
        super.losingFocus();
        saveSelectedCell();
    }
    
    void restoreColumnWidths() {
        // handle column width
        addColumnListeners();
        int size = getTableColumnCount();
        // Keeps MyColumnListener quiet while widths are set, so the values being loaded are not
        // written straight back.
        _isColumnWidthAdjusting = true;
        for (int i = 0; i < size; i++) {
            TableColumn column = getColumn(i);
            if (column == null) {
                continue;
            }
            String columnName = getTable().getColumnName(i);
            // The key is _rcName + "Column" + the column name, the same key MyColumnListener
            // writes.
            int width = _ide.getProperties().getIntProperty(_rcName + "Column" + columnName);
            column.setPreferredWidth(width);
            // make the change visible by doing a quick paint
            getTable().doLayout(); 
            getTable().repaint();
        }
        _isColumnWidthAdjusting = false;
    }

    void setFont(Font f) {
       if (f == null) {
          return;
       }
       super.setFont(f);
    }

    void saveSettings(String frameName) {
    }
    
    void restoreSettings(String frameName) {
        restoreSelectedCell();
        restoreSelectedPoint();
    }

    /**
     * An index outside 0..count-1 gives null instead of an exception.
     */
    TableColumn getColumn(int i) {
        int count = getTableColumnCount();
        if (i >= 0 && i <= (count - 1)) {
            return getTable().getColumnModel().getColumn(i);   
        }
        return null;
    }
    
    int getTableColumnCount() {
        return getTable().getColumnModel().getColumnCount();
    }
    
    /**
     * Select the cell the resource editor remembers as selected.
     */
    void restoreSelectedCell() {
        int row = _resourceEditor.getSelectedRow();
        int col = _resourceEditor.getSelectedColumn(); 
        // Nothing happens when no cell is remembered or the remembered cell no longer fits this
        // table, for example after rows were deleted.
        if (row < 0 || col < 0) {
            return;
        }
        if (row > (getTable().getRowCount() - 1) ||
            col > (getTable().getColumnCount() - 1)) {
            return;
        }
        if (col < 0) {
            col = 0;
        }
        _isRestoringCell = true;
        getTable().clearSelection();
        getTable().setRowSelectionInterval(row, row);
        // Selects only the remembered column, so the selected column stays the remembered one.
        getTable().setColumnSelectionInterval(col, col);
        _isRestoringCell = false;
    }
    
    /**
     * When losing focus or the selection changes, save the selected cell
     */
    void saveSelectedCell() {
        // Selection changes made by restoreSelectedCell itself are not stored.
        if (_isRestoringCell)
            return;
        int col = getTable().getSelectedColumn();
        int row = getTable().getSelectedRow();
        if (row < 0 || col < 0) {
            return;
        }
        _resourceEditor.setSelectedCell(this, row, col);
    }
    
    ResourceFile getHeader() {
        return getResourceBundle().getResourceHeader();
    }

    /**
     * return the enclosing resource editor instance
     */
    ResourceEditorContents getResourceEditor() { return _resourceEditor; }

    /**
     * What resource file does this grid represent
     */
    ResourceFile getResourceFile() { return _resourceFile; }
    
    /** 
     * The user has scrolled (or an action has scrolled) the resource table.
     */
    public void stateChanged(ChangeEvent e) {
      // The scroll position is stored on every viewport change so restoreSelectedPoint can return
      // to it after a rebuild or a focus change.
      if (!(e.getSource() instanceof JViewport)) {
          return;
      }
      JViewport vp = (JViewport) e.getSource();
      _resourceEditor.setPointScrolledTo(vp.getViewPosition());
      return;
    }
    
    /**
     * Scroll the table back to where the user last scrolled it.
     */
    void restoreSelectedPoint () {
        if (_resourceEditor.getPointScrolledTo() != null) {
            getScrollPane().getViewport().setViewPosition(_resourceEditor.getPointScrolledTo());
        }
    }
    
    /**
     * Whether the given row holds the edit line.
     */
    boolean isEditLine (int row) {
       // This is an identity comparison: only the row whose key cell holds the current _editLine
       // object matches, and a copy of it never does.
       return _editLine == _data[row][KEY_COLUMN];
    }
    
    boolean isEditLine(ResourceLine rLine) {
        return _editLine == rLine;
    }
    
    ResourceLine getEditLine () {
        return _editLine;
    }

    /**
     * View rows differ from model rows once the table is sorted, and _data is indexed by model
     * row.
     */
    int convertRow(int row) {
        return convertViewToModelRow(row);
    }
    
    /****************************************************
     * Now deal with the DefaultTableCellEditors and stuff
     ****************************************************/
    private void setResourceLineEditor() {
        if (!resourceFileExists()) {
           return;
        }
        JTextField textField = new JTextField();
        DefaultCellEditor charEditor = new ResourceCellEditor(this, textField, textField);
        // Object.class is looked up once and cached in objectClass. Registering for Object covers
        // cells with no more specific class.
        getTable().setDefaultEditor(objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass, charEditor);
        DefaultTableCellRenderer cellRenderer = new ResourceCellRenderer(this);
        getTable().setDefaultRenderer(objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass, cellRenderer);
    }

    // when a key pressed/released is registered
    // check that it's worthwhile to edit/add this
    // row, and set _isValidKey accordingly.
    void commonKeyEvent(KeyEvent e) {
        // Reset on every key event; only the cases below clear it.
        _isValidKey = true;
        super.commonKeyEvent(e);
        if (e.isConsumed()) return;
        int keyCode = e.getKeyCode();
        int modifiers = e.getModifiers();
        
        // Arrow keys keep editing allowed. Every other action key, such as function keys or Page
        // Up, blocks it.
        if (e.isActionKey()) {
            switch (keyCode) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_KP_UP:
            case KeyEvent.VK_KP_DOWN:
            case KeyEvent.VK_KP_LEFT:
            case KeyEvent.VK_KP_RIGHT:
                break;
            default:
                _isValidKey = false;
            }            
            return;
        }
        // Ctrl and Alt combinations are shortcuts, not text for a cell.
        if ((modifiers & InputEvent.CTRL_MASK) != 0) {
            _isValidKey = false;
            return;
        }
        if ((modifiers & InputEvent.ALT_MASK) != 0) {
            _isValidKey = false;
            return;
        }
        switch( keyCode ) {
        // Lone modifier keys and Escape type nothing, so they must not open the editor.
        case KeyEvent.VK_UNDEFINED:
        case KeyEvent.VK_SHIFT:
        case KeyEvent.VK_CONTROL:
        case KeyEvent.VK_ALT:
        case KeyEvent.VK_ESCAPE:
            _isValidKey = false;
        default:
            break;
        }
    }
    
    /**
     * The title is refreshed after every checkout attempt. The return value is whether the file is
     * editable afterwards.
     */
    boolean triggerCheckout (ResourceFile rFile) {
        ResourceEditorContents.triggerCheckout(rFile); 
        _resourceEditor.updateTitle();
        return rFile.canEdit();
    }
    
    static boolean canEdit(ResourceFile rFile) {
        if (rFile == null) {
            return false;
        }
        return rFile.canEdit();
    }
    
    JPopupMenu popupMenu(final int row, final int column) throws IDEError {
        // Tell the regular context menu not to show.
        if (!resourceFileExists()) {
           return null;
        }

        ResourceLine headerLine = _data[row][KEY_COLUMN];
        ResourceLine myLine = _data[row][VALUE_COLUMN];
        // This file has no line for the row's key. A copy of the header line stands in, so
        // Properties and Single-to-Multiple can work on a line that is added to this file only
        // when needed.
        final boolean isEmptyLine = myLine == null;
        if (isEmptyLine) {
            myLine = headerLine.copy();
        }
        final ResourceLine rLine = myLine;
        
        // Menu actions that are run only if their menu item is clicked
        Hashtable popupMap = new Hashtable();
        popupMap.put("PopupResourceDeleteRowFromAll", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                deleteItem (headerLine, true);
            }    
        });
        popupMap.put("PopupResourceSearchForKey", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                _resourceEditor.findResourceKey(headerLine.getKey());
            }
        });
        popupMap.put("PopupResourceProperties", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                AlterResourcePanel panel = new AlterResourcePanel(_ide, ResourceContents.this, rLine, row);
                panel.setFont(getTable().getFont());
                panel.show();
            }
        });
        popupMap.put("PopupResourceDeleteRow", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                deleteItem (headerLine, false);
            }
        });               
        popupMap.put("PopupResourceSingleToMultiple", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                if (isEmptyLine) {
                    // add a line to this resource only
                    addLineToResource(rLine);
                }
                // The edit line belongs to no file, so it is converted in place. Other lines are
                // converted in every file of the bundle after confirmation.
                if (isEditLine(row)) {
                    rLine.singleToMultiple();
                    doubleClick(row);
                }
                else {
                    singleToMultiple(rLine);
                    doubleClick(row);
                }
            }
        });
        
        popupMap.put("PopupResourceCopy", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                copy();
            }
        });
        popupMap.put("PopupResourcePaste", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                paste();
            }
        });    
        popupMap.put("PopupResourceMultipleToSingle", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                if (isEditLine(row)) 
                    rLine.multipleToSingle();                
                else 
                    multipleToSingle(rLine);
            }
        });
        
        popupMap.put("PopupResourceUpdateVersion", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                updateVersionHash(headerLine, row, false);
            }
        });
        popupMap.put("PopupResourceDeleteVersion", new WindowContents.PopupAction() {
            void doit() throws IDEError {
                updateVersionHash(headerLine, row, true);
            }
        });
        
        // Enable/Disable attributes of menu items
        Hashtable menuParms = new Hashtable();
        
        // Each key put into menuParms names an item to disable. The edit line is in no file, so it
        // has nothing to delete and no version to set.
        if (isEditLine(row)) {
            menuParms.put("PopupResourceDeleteRowFromAll", "");
            menuParms.put("PopupResourceDeleteRow", "");
            menuParms.put("PopupResourceDeleteVersion", "");
            menuParms.put("PopupResourceUpdateVersion", "");
        }
        
        // Without a line in this file there is nothing to delete, convert or version.
        if (isEmptyLine) {
            menuParms.put("PopupResourceMultipleToSingle", "");
            menuParms.put("PopupResourceDeleteRow", "");
            menuParms.put("PopupResourceUpdateVersion", "");
            menuParms.put("PopupResourceDeleteVersion", "");
        }
        
        // disable what is apparently an impossible paste.
        if (canCopyAll() && _resourceEditor.getFromClipboard() == null) {
            menuParms.put("PopupResourcePaste", "");
        } else if (!canCopyAll()) {
            // Per-cell copying uses the system clipboard, so paste needs non-empty text there.
            String s = _ide.fromClipboard();
            if (s.length() == 0) {
                menuParms.put("PopupResourcePaste", "");
            }
        }
        
        // Versions are compared only against the original locale. The version items therefore need
        // an original locale to be set, and they apply only to other locales.
        if (!_resourceEditor.isOriginalLocaleSet()) {
            menuParms.put("PopupResourceUpdateVersion", "");
            menuParms.put("PopupResourceDeleteVersion", "");
        } else if (_resourceFile != null && _resourceFile.isOriginalLocaleResource()) {
            // we are the original locale's resource container
            menuParms.put("PopupResourceUpdateVersion", "");    
            menuParms.put("PopupResourceDeleteVersion", "");    
        } else { 
            // decide which of update or delete to show. Fetch the original locale's line
           ResourceFile olFile = getResourceBundle().getOriginalResource();
           ResourceLine olLine = IDEResourceBundle.getResourceLine (headerLine, olFile);
           // When this line's version matches the original, only Delete Version is offered; when
           // it differs, only Update Version is offered.
           if (isResourceLineVersionCorrect(olLine, rLine)) {
               menuParms.put("PopupResourceUpdateVersion", "");
           } else {
               menuParms.put("PopupResourceDeleteVersion", "");
           }
        }
        
        // Only the conversion that changes the line's current form is offered.
        if (rLine != null && rLine.hasSingleValue()) {
            menuParms.put("PopupResourceMultipleToSingle", "");
        } else {
            menuParms.put("PopupResourceSingleToMultiple", "");
        }
        // headers take advantage of none of these options
        if (_resourceFile != null && _resourceFile.isHeader()) {        
            menuParms.put("PopupResourceDeleteRow", "");
            menuParms.put("PopupResourceMultipleToSingle", "");
            menuParms.put("PopupResourceSingleToMultiple", "");
        }
        
        return _ide.getMenu().createPopup("Resource", popupMap, menuParms);
    }

    /**
     * Update the version of every line of this resource file to the
     * version hash of its header line.
     */
    void updateAllVersions() {
        // One checkout covers the whole pass; if the file cannot be edited, no row is touched.
        if (!triggerCheckout(_resourceFile)) {
            return;
        }
        // Covers every row, including the edit line, which updateVersionHash skips. Each row also
        // refreshes the table.
        for (int row = _data.length - 1; row >= 0; row--) {
            // column 0 contains the header line
            ResourceLine headerLine = _data[row][KEY_COLUMN];
            updateVersionHash(headerLine, row, false);
        }
    }
    
    void singleToMultiple (ResourceLine rLine) {
        // Only single-valued lines convert. After the user confirms, the conversion is applied to
        // the key in every file of the bundle.
        if (rLine == null || rLine.hasSingleValue() == false) {
            // already a multi-value resource
            return;
        }
        if (!_ide.askYesNo("ResourceEditorPopupConfirmSingleToMultiple", rLine.getKey())) {
            return;
        }
        getResourceBundle().singleToMultipleValuesInAll(rLine.getKey());
    }

    void multipleToSingle (ResourceLine rLine) {
        // Only multi-valued lines convert. After the user confirms, the conversion is applied to
        // the key in every file of the bundle.
        if (rLine == null || rLine.hasSingleValue()) {
            // already a single-value-resource
            return;
        }
        if (!_ide.askYesNo("ResourceEditorPopupConfirmMultipleToSingle", rLine.getKey())) {
            return;
        }
        getResourceBundle().multipleToSingleValuesInAll(rLine.getKey());
    }

    /**
     * Set the version of this row's line to the version hash of the header line,
     * or to zero if setToZero is set.
     */
    void updateVersionHash(ResourceLine headerLine, int row, boolean setToZero) {
        if (!resourceFileExists()) return;
        // The edit line, rows with no line in this file, and header lines have no version to set.
        if (isEditLine(row)) return;
        ResourceLine rLine = _data[row][VALUE_COLUMN];
        if (rLine == null)
            return;
        if (rLine.getFile().isHeader()) {
            return;
        }
        triggerCheckout(_resourceFile);
        if (!_resourceFile.canEdit())
            return;
        
        if (setToZero)
            rLine.setVersion(0L);
        else
            rLine.setVersion(_resourceFile.getVersionHash(headerLine));
        // Marks the file changed so the new version is written on save.
        _resourceFile.setChanged(true);

        refresh();
    }

    void deleteItem (int row) {
        if (row < 0 || row > _data.length - 1) return;
        // The selected column decides the scope. The key column removes the key from every file,
        // the value column only from this one, and any other column does nothing.
        int col = getTable().getSelectedColumn();
        ResourceLine headerLine = _data[row][KEY_COLUMN];
        switch (col) {
        case KEY_COLUMN:
            deleteItem(headerLine, true);
            break;
        case VALUE_COLUMN:
            deleteItem(headerLine, false);
            break;
        default:
            return;
        }
        return;
    }
    
    /**
     * remove the key from all resource files, or just from this one
     */
    void deleteItem (ResourceLine rLine, boolean deleteFromAll) {
        if (!resourceFileExists()) return;
        if (rLine == null) return;    
        // Lines carrying an error cannot be deleted; the user is told instead.
        if (rLine.getError() != null) {
            _ide.error("ResourceEditorPopupNoDeleteErrorLines");
            return;
        }
        if (isEditLine(rLine)) {
            return;
        }
        int idx;
        if (deleteFromAll) {
            if (!_ide.askYesNo("ResourceEditorPopupConfirmDeleteAll", rLine.getKey())) {
                return;
            }
            // The row index is taken before the bundle changes. The row is then removed without
            // re-sorting, so the remaining rows keep their order.
            idx = getIndexOf(rLine);
            getResourceBundle().deleteLineFromAll(rLine.getKey());
            removeRowButDoNotSort(idx);
            _resourceEditor.update();
            return;
        }
        
        // check if the line is present in the selected resource
        if (!_resourceFile.containsKey(rLine.getKey())) {
            return;
        }
        if (!_ide.askYesNo("ResourceEditorPopupConfirmDelete", rLine.getKey())) {
            return;
        }
        // Checkout happens only after the user confirms, so cancelling never triggers one.
        triggerCheckout(_resourceFile);
        if (!_resourceFile.canEdit()) return;
        Vector lines = _resourceFile.getLines();
        lines.remove(rLine);
        _resourceFile.setChanged(true);
        update();
    }
    
    int getIndexOf(ResourceLine rLine) {
        if (rLine == null) return -1;
        for (int i = 0; i < _data.length; i++) {
            if (_data[i][KEY_COLUMN] == rLine)
                return i;
        }
        return -1;
    }
    
    /**
     * The tooltip shows the comment of the row's header line.
     */
    String getToolTip(int row, int col) {
        // Rows out of range and the edit line get an empty tooltip.
        if (row < 0 || row > (getRowCount() - 1)) {
            return "";
        }
        if (isEditLine(row)) return "";
        ResourceLine headerLine = _data[row][KEY_COLUMN];
        if (headerLine.getComment(true) != null) {
          return headerLine.getComment(true);
        }
        return "";
    }
    
    boolean wantSingleClickToEdit (int i) {
        return false;
    }
    
    /*
     * Pop up the AlterResourcePanel to modify a multi-valued resource.
     */
    void doubleClick (int row) throws IDEError {
        if (row < 0 || row > (getRowCount() - 1)) return;

        ResourceLine rLine = _data[row][VALUE_COLUMN];
        
        if (rLine == null) return;

        // The edit line is acted on only while it is the last row.
        if (isEditLine(row) && row < (getRowCount() -1)) return; // ignore if line is half-editing
    
        // Only multi-valued lines open the panel; single values are edited in the cell. The inline
        // edit the double click started is cancelled, so only the panel changes the line.
        if (!rLine.hasSingleValue()) {
            AlterResourcePanel panel = new AlterResourcePanel(_ide, this, rLine, row);
            panel.setFont(getTable().getFont());
            panel.show();
            getTable().editingCanceled(new ChangeEvent(getTable()));
        }
    }

    int getColumnCount() {
        if (!resourceFileExists()) return 0;
        // The header's own table shows only keys. Otherwise _data holds at least the edit-line row
        // once updateContents has run, with two columns.
        if (_resourceFile.isHeader()) return 1;
        return _data[0].length;
    }

    int getRowCount() {
        if (!resourceFileExists()) return 0;
        return _data.length;
    }

    String getColumnName(int col) {
        if (col == KEY_COLUMN) return _ide.getResource("ResourceContentsTitleHeader");
        return _ide.getResource("ResourceContentsTitleValues");
    }

    /**
     * Get a ResourceLine (having method calls for both Key and Value)
     * to return the key or value.
     */
    Object getValueAt(int row, int col) {
        if (!resourceFileExists()) return null;

        ResourceLine rLine = getResourceLine(row, col);
        
        // A key with no line in this file shows as an empty cell.
        if (rLine == null) return "";

        if (col == KEY_COLUMN) return rLine.getKey();
        // May be a String, or a Vector for a multi-valued line.
        return rLine.getValue();
    }
    
    /**
     * Returns the resource line stored in this cell, or null if the
     * cell is out of range.
     */
    ResourceLine getResourceLine(int row, int col) {
        // Out-of-range rows or columns give null. In the header's table, column 1 counts as out of
        // range.
        if (row < 0 || row > (getRowCount() - 1)) return null;
        if (col < 0 || col > (getColumnCount() - 1)) return null;
        return _data[row][col];
    }
    
    ResourceLine getLineAt(int row, int col) {
        if (row < 0 || row > (getRowCount() - 1)) return null;
        if (col < 0 || col > (getColumnCount() - 1)) return null;
        return _data[row][col];
    }

    boolean allowsDelayedUpdates() {
        return false;
    }
    
    void updateContents() {
        if (!resourceFileExists()) {
           return;
        }        
        _resourceEditor.updateTitle();
        // Works on a copy of the header's line list, so changes to the header during the rebuild
        // do not affect it.
        Vector lines = (Vector) getHeader().getLines().clone();
        int rows = lines.size();

        // one extra line, the edit line, is needed.
        // Column 0 gets the header line, column 1 gets the value line
        int cols = 2;                       
        // The array is reallocated only when the number of rows changes; otherwise every cell is
        // overwritten in place.
        if (_data.length != (rows + 1)) {
            _data = new ResourceLine[rows + 1][cols]; 
        }
        
        // OUT is the column, within is the row.
        for (int atCol = 0; atCol < cols; atCol++) {
            for (int atRow = 0; atRow < rows; atRow++) {
                // Column 1 is looked up per header line. A null value cell stands for a key this
                // file lacks.
                if (atCol == 0) {
                    _data[atRow][atCol] = (ResourceLine)lines.elementAt(atRow);
                }
                else { // atCol == 1
                    // the line of this resource file that matches the header line
                    _data[atRow][atCol] = IDEResourceBundle.getResourceLine(_data[atRow][KEY_COLUMN], _resourceFile);
                }
            }
        }
        
        // The edit line is created once and survives rebuilds, so text typed into it is kept.
        // setValueAt replaces it after each commit.
        if (_editLine == null) {
            createNewEditLine();
        }
        
        if (sortedRows() > 0 || sortedRows() < _data.length) {
            resizeSortableTableButDoNotSort(_data.length);
        }
        // sort only if the resource editor wants it
        if (doSort()) {  
            // The structure is reset before sorting so the view matches the new row count.
            _model.fireTableStructureChanged();
            sortTable(KEY_COLUMN);
        }
        
        // put the _editLine into the model again at the end of the array,
        // since a sort may have moved the last row somewhere into the middle.
        _data[_data.length-1][KEY_COLUMN] = _editLine;
        _data[_data.length-1][VALUE_COLUMN] = _editLine;          
        _model.fireTableDataChanged();
        _model.fireTableStructureChanged();
        // Falls back to the IDE default font when none is saved for the resource editor.
        Font font = _ide.getProperties().getFontProperty("ResourceEditor");
        if (font == null) {
            font = _ide.getDefaultFont("ResourceEditor");
        }
        setFont(font);
        refresh();
    }

    boolean resizeSortableTableButDoNotSort(int rows) {
        if (!super.resizeSortableTableButDoNotSort(rows)) {
            return false;
        }
        // After a resize without a sort the rows are no longer in sorted order, so the editor is
        // told.
        canSort (false); // tell the editor that the table is not sorted
        return true;
    }
    

    /**
     * Ask if the resource editor wants to allow sorting.
     */
    boolean doSort() { 
        return _resourceEditor.doSort(); 
    }
    
    /**
     * Tell the resource editor whether this table can sort.
     */
    void canSort (boolean flag) {
        _resourceEditor.canSort(flag);
    }


    boolean isCellEditable (int row, int col) {
        return true;
    }
    
    private void setEditCell (final int row, final int col) {
        if (row < 0 || col < 0) {
            return;
        }
        // Deferred with invokeLater so the new edit starts after the current stopCellEditing has
        // returned. It always edits VALUE_COLUMN; col is only checked for being non-negative.
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
              getTable().editCellAt(row, VALUE_COLUMN);
              getTable().getEditingRow();
              getTable().getEditingColumn();
              saveSettings(_rcName);
              restoreSelectedPoint();
              restoreSelectedCell();
              getTable().setRowSelectionInterval(row, row);
           }
        });
        return;
    }
    
    void setValueAt (Object passedInValue, int row, int col) {
        if (!resourceFileExists()) {
           return;
        }
        if (passedInValue == null) {
            return;
        }
        // A key is always text. A Vector put into the key column is used in its toString form.
        if (passedInValue instanceof Vector && col == KEY_COLUMN) {
            passedInValue = passedInValue.toString();
        }
        
        ResourceLine headerLine = _data[row][KEY_COLUMN];
        ResourceLine rLine = _data[row][VALUE_COLUMN];
        // For a key this file lacks, a temporary line with the header key and an empty value
        // stands in.
        if (rLine == null) {
            rLine = new ResourceLine (_ide, _resourceFile, headerLine.getKey(), "");
        }
        Object val = getValueAt(row, col);
        // Is there anything different here?  Can stop updating if not
        if (!isEditLine(row) && passedInValue.equals(val)) {
            return;
        }
        
        if (col == KEY_COLUMN) {
            String sValue = passedInValue.toString();
            // The checks run in this order: duplicate key, forbidden characters, reserved word.
            // The blank case is handled after them.
            if (getHeader().containsKey(sValue)) {
                _ide.error("ResourceEditorKeyAlreadyExistsError");
                return;
            }
            if (containsForbiddenChars(sValue)) {
                _ide.error("ResourceEditorKeyContainsForbiddenError");
                return;
            }
            if (containsReservedWords(sValue)) {
                _ide.error("ResourceEditorKeyContainsReservedError");
                return;
            }
            
            // an existing key is being renamed or cleared
            if (!isEditLine(row)) {
                // Clearing an existing key deletes the row after confirmation, and deleteItem
                // takes the scope from the selected column.
                if ("".equals(sValue)) {
                    if (!_ide.askYesNo("ResourceEditorPopupConfirmDelete", headerLine.getKey())){
                        return;
                    }
                    deleteItem(row);
                    return;
                }
                // Any other new text renames the key in every file, only after confirmation. The
                // row is not rebuilt here.
                if (_ide.askYesNo("ResourceEditorConfirmRenameRowInAll")) {
                    getResourceBundle().renameRowInAll(val.toString(), sValue);
                }
                return;
            }
            if ("".equals(sValue)) {
                _ide.error("ResourceEditorEditLineBlankError");
                return;
            }
            // The key is stored on the edit line itself, which stays the edit line until a value
            // is entered.
            rLine.setKey(sValue, false);
            rLine.setFile(_resourceFile);

            // outside the header, go on to edit the value
            if (!_resourceFile.isHeader()) {
                // The value cell opens next. The line reaches a file only when that value is
                // committed.
                setEditCell(row, VALUE_COLUMN);
                return;
            }
            // The header's table has no value column, so the key is added straight to the header.
            if (_resourceFile.containsKey(rLine.getKey())) {
                // do nothing yet as this is an old resource
            }
            else {
                // add key to the header
                addLineToResource(rLine);
            }
        }
        else { // user is typing in the VALUE column.  It might be the edit line or not.
            if (isEditLine(row)) {
                String key = rLine.getKey();
                if (key == null || key.length() == 0) {
                    return;
                }
                // An empty value adds the key to the header only; this file gets no line.
                if (passedInValue.toString().length() == 0) {
                    addLineToResourceHeader(rLine);
                }
                else {
                    // A value adds the line to this file, and to the header if the key is missing
                    // there.
                    addLineToResource(key, passedInValue);
                }
            }
            else {         
                // this creates and sets the new pair line into the resource *file*
                addLineToResource(headerLine.getKey(), passedInValue);                
            }
        }
        if (rLine != null && rLine.getValue() != null) {
            rLine.setError(null);
        }
        // The used edit line is replaced with an empty one.
        createNewEditLine();
        try {
            _resourceEditor.checkIfStale(); // possible lock errors
            _resourceEditor.update(); // rebuild this table
        }
        catch (IDEError e) {
            _ide.error(e);
        }
    }
    
    /**
     * Applies the same rules as the key column of setValueAt, with the blank check first. The
     * duplicate check runs only when checkInHeader is set. The first failure is reported to the
     * user and false is returned.
     */
    boolean validateKey (String key, boolean checkInHeader) {
        if (key.length() == 0) {
            _ide.error("ResourceEditorEditLineBlankError");
            return false;
        }
        if (containsForbiddenChars(key)) {
            _ide.error("ResourceEditorKeyContainsForbiddenError");
            return false;
        }
        if (containsReservedWords(key)) {
            _ide.error("ResourceEditorKeyContainsReservedError");
            return false;
        }
        
        // check for conflicts with the header only if asked to
        if (checkInHeader && getHeader().containsKey(key)) {
            _ide.error("ResourceEditorKeyAlreadyExistsError");
            return false;
        }
        return true;
    }

    /**
     * value could be vector or string
     */
    private void addLineToResource (String key, Object value) {
        if (!resourceFileExists()) return;
        if (key == null || value == null)
            return;
        triggerCheckout(_resourceFile);
        if (!_resourceFile.canEdit()) {
            return;
        }

        // An existing line for the key gets the new value and a higher version, and the file then
        // replaces it with a copy of itself.
        ResourceLine rLine = IDEResourceBundle.getResourceLine(key, _resourceFile);
        if (rLine != null) {
            // value could be vector or string
            rLine.setValue(value, false);
            rLine.incrementVersion();
        }
        else {
            rLine = new ResourceLine(_ide, _resourceFile, key, value);
        }
            
        addLineToResource(rLine);
    }
    
    /**
     * Add a copy of the given line to this resource file, replacing any line
     * with the same key, and add it to the header if the key is missing there.
     */
    private void addLineToResource(ResourceLine newLine) {
        if (!resourceFileExists()) return;
        if (newLine == null || _resourceFile == null) {
            return; 
        }
            
        ResourceLine rLine = newLine.copy();

        String key = rLine.getKey();
        // A null key is treated as a programming error, not as user input, so it throws.
        if (key == null) { 
            throw new IllegalArgumentException("Given resource key was null");
        }
        
        triggerCheckout(_resourceFile);
        if (!canEdit(_resourceFile)) {
            return;
        }
        
        // The header gets the key first. This file gets the line whether or not the header
        // accepted it.
        addLineToResourceHeader(rLine);
       
        // Removing any old line for the key first keeps one line per key. The new line is appended
        // at the end.
        _resourceFile.removeKey(key);
        rLine.setFile(_resourceFile);
        if (rLine != null && rLine.getValue() != null) {
            rLine.setError(null);
        }
        Vector lines = _resourceFile.getLines();
        lines.add(rLine);
        _resourceFile.setChanged(true);
    }
    
    /** 
     * If the header doesn't contain the key, add a copy of the line
     * (without comment) to the header.
     * @return true if a new record was added to the header.
     */    
    private boolean addLineToResourceHeader (ResourceLine rLine) {
        String key = rLine.getKey();
        ResourceFile header = getHeader();
        // exit if the header has an equivalent entry
        if (!header.containsKey(key)) {
            triggerCheckout(header);
            if (!canEdit(header)) {
                return false;
            }
                
            // A copy goes into the header, so this file and the header never share a line object.
            ResourceLine headerLine = rLine.copy();
            headerLine.setFile(header);
          
            // clear the comment
            headerLine.setComment("", true);
            header.getLines().add(headerLine);
            header.setChanged(true);
            return true;
        }
        return false;
    }
        
    /**
     * A resource key must not start with a digit and may contain only letters,
     * digits and underscores; the escaped form of the key is checked.
     */
    private static boolean containsForbiddenChars (String test) {
        // Checked on the escaped form, so characters that the escaping rewrites are judged by
        // their escaped text. For example, "my_key1" passes, while "1key" and "my-key" fail. An
        // empty key passes.
        String escaped = ResourceLine.unicodeToEscaped(test);
        int len = escaped.length();
        for (int i = 0; i < len; i++) {
            char c = escaped.charAt(i);
            if (i == 0 && Character.isDigit(c)) return true;
            if (!Character.isLetter(c) &&
                !Character.isDigit(c) &&
                c != '_') {
                return true; 
            }
        }
        return false;
    }
    
    private static boolean containsReservedWords (String test) {
        // Matches the whole key, case-sensitively: "int" is rejected, while "Int" and "intValue"
        // are not.
        for (int i = 0; i < RESERVED_WORDS.length; i++) {
            if (test.equals(RESERVED_WORDS[i])) return true;
        }
        return false;
    }        
    /**
     * Whether the header contains this key.
     */
    private boolean isValidKey (String value) {
        return getHeader().containsKey(value);
    }

    /**
     * Colour rules: the edit line is plain and the selected row uses the selection colour. A line
     * present in this file is compared with the original locale. Otherwise, if this file or a
     * parent validates the key, a null value cell gets the empty colour; if not, the should-exist
     * colour is used.
     */
    Color getBackground (int row, int col) {
        if (!resourceFileExists()) {
           return getTable().getBackground();
        }
        ResourceLine headerLine = _data[row][KEY_COLUMN];
        if (isEditLine(row)) return getTable().getBackground();
        if (row == getSelectedRow()) {
            return _ide.getColorResourceSelectionLine();
        }
        
        String key = headerLine.getKey();
        if (containsResourceLine(headerLine, _resourceFile)) {
            return validateVersusOriginalLocale (headerLine, row);
        }        
        // line is not present in the resource file.
        if (_resourceFile.validate(headerLine.getKey())) {
            return validateLineExists(row);
        }
        // A root file has no parents to fall back on.
        if (_resourceFile.isRoot()) {
            return _ide.getColorResourceShouldExist();
        }
        // do our parents offer a value?
        Vector p = _resourceFile.getParentResources();
        int pcount = p.size();
        for (int i =0; i < pcount; i++) {
            ResourceFile rFile = (ResourceFile) p.elementAt(i);
            if (rFile.validate(key)) {
                return validateLineExists(row);
            }
        }
        return _ide.getColorResourceShouldExist(); // resource is not defined up the hierarchy tree
    }
    
    Color validateLineExists (int row) {
        if (row < 0 || row > (getRowCount() - 1)) {
            return getTable().getBackground();
        }
        ResourceLine rLine = _data[row][VALUE_COLUMN];
        if (rLine == null) return _ide.getColorResourceEmpty();
        return getTable().getBackground();
    }
    
    Color validateVersusOriginalLocale (ResourceLine headerLine, int row) {
        // Neither the original locale nor a bundle without one is ever flagged.
        if (_resourceFile.isOriginalLocaleResource()) return getTable().getBackground();
        ResourceFile olFile = getResourceBundle().getOriginalResource();
        if (olFile == null) return getTable().getBackground();

        // get the original locale's line
        ResourceLine olLine = IDEResourceBundle.getResourceLine (headerLine, olFile);
        
        ResourceLine rLine = _data[row][VALUE_COLUMN];
        if (isResourceLineVersionCorrect(olLine, rLine)){
            return getTable().getBackground();
        }
        return _ide.getColorResourceNeedsTranslating();
    }

    /**
     * return whether the versions of the two lines match.
     * Missing lines count as matching.
     */
    boolean isResourceLineVersionCorrect(ResourceLine olLine, ResourceLine rLine) {
        // Missing lines count as matching, so absent rows are never coloured as needing
        // translation.
        if (olLine == null || rLine == null) {
            return true;
        }
        long olHash  = olLine.getVersion();
        long rHash  = rLine.getVersion();
        if (olHash != rHash) return false;
        return true;
    }

    /**
     * Does the passed-in resourceline even belong to this file?
     */
    boolean containsResourceLine(ResourceLine rLine, ResourceFile rFile) {
        // Uses Vector.contains, so the test is as strict as ResourceLine.equals.
        return rFile.getLines().contains(rLine);
    }

    
    void close() {
        if (_resourceEditor != null) {
            _resourceEditor.close();
        }
    }
    
    /**
     * Make sure the resource file and its header are still there;
     * close the editor otherwise.
     * @return true if there is a resourcefile, and it has a header.
     */
    boolean resourceFileExists() {
        // Side effect: closes the resource editor when the file or its header is gone, so any
        // caller that gets false is running in a closing window.
        if (_resourceFile == null || getHeader() == null) {
            close();
            return false;
        }
        return true;
    }

    /**
     * Restore scroll position and selection, and repaint.
     */
    void refresh() {
        if (!resourceFileExists()) return;
        restoreSelectedPoint();
        restoreSelectedCell();
        addColumnListeners();
        getTable().repaint(); // an async call
    }
    
    void redraw() throws IDEError {
        getTable().setForeground(_ide.getColorPlain());
        getTable().setBackground(_ide.getColorBackground());
        super.redraw();
    }

    /**
     * An item has just been dropped here; set it at the drop cell later.
     */
    void itemDropped (final String s) {
        // Runs after the drop has finished. It uses the cell recorded by the last canDropAt, read
        // at the moment it runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setValueAt (s, _dropRow, _dropCol);
            }    
        });
    }

    boolean isDropTarget() { return true; }
    boolean isDragSource() { return true; }
    
    boolean canFilterDNDContents() { return true; }
    
    /**
     * When dragging to source, put the key into the resource editor's template.
     * @param destination the WindowContents we are attempting to drag the source to
     * @param key should be the key from this resource windowcontents content source. 
     */
    String filterDNDContents (WindowContents destination, String key) {
        // Only drags into a source window get the template. For example, the template
        // getString($key) with the key TITLE gives getString(TITLE).
        if (destination instanceof SourceContents) {
            if (key == null || key.length() == 0) return key; 
            String tmp = _resourceEditor.getDNDTemplateString();
            if (tmp == null || tmp.length() == 0) return key;
            return Util.replace(tmp, "$key", key);
        }
        return key;
    }
    
    boolean canDropAt (int row, int col) {
        // Row -1 means no row is under the pointer.
        if (row == -1) return false;
        if (col < 0 || row < 0 || col > getColumnCount()-1) return false;
        // Remembered for itemDropped.
        _dropCol = col;
        _dropRow = row;
        return true;
    }
    
    /**
     * Cutting is not supported.
     */
    void cut() throws IDEError {
    }
    
    /**
     * if the editor can copy all, let it copy the whole line; otherwise copy the selected cell.
     */
    void copy() throws IDEError {
        if (canCopyAll()) {
            // Whole-line copy: the system clipboard is emptied and the resource editor holds the
            // copied lines.
            _ide.toClipboard("");
            getResourceEditor().copy();
        }
        else {
            int row = getSelectedRow();
            int col = getTable().getSelectedColumn();
            if (row < 0 || col < 0) {
                return;
            }
            copyResourceLine(row, col);
        }
    }
    
    /**
     * Ask the resource editor if we can copy the entire line.
     */
    boolean canCopyAll () {
        return getResourceEditor().canCopyAll();
    }

    /**
     * copy only one line to the clipboard.
     */
    private void copyResourceLine(int row, int col) {
        Object o = getValueAt(row, col);         
        if (o == null) return;
        // The line remembered with the text comes from the last column: the value line, or the
        // header line in the header's own table.
        ResourceLine rLine = getResourceLine(row, getColumnCount()-1);
        _resourceEditor.setInClipboard (rLine);
        if (o instanceof String) {
            _ide.toClipboard(o.toString());
        }
        else if (o instanceof Vector) {
            _ide.toClipboard(vectorToString((Vector)o));
        }
    }
    
    /**
     * paste the clipboard into the given cell.
     *
     * If the clipboard text matches the key or value of the passed-in line,
     * the whole line (key and value) is pasted; otherwise only the text.
     */
    void paste(ResourceLine rLine, int row, int col) {
        String clip = _ide.fromClipboard();
        
        // someone else set the clipboard, invalidate the resource line.
        if (clip == null) {
            _resourceEditor.setInClipboard(null);
            return;
        }
        
        if (rLine == null) {
            setValueAt(clip, row, col);
            return;
        }
        // detect if the clipboard string is different or not
        boolean match = false;
        // A match on either the key or the value means the clipboard still holds what was copied
        // from rLine. A Vector value is compared in the joined form from vectorToString.
        String txt = rLine.getKey();
        if (txt.equals(clip)) match = true;
        Object value = rLine.getValue();
        if (!match && value instanceof String) {
            if (((String)value).equals(clip)) match = true;
        }
        else if (!match && value instanceof Vector) {
            txt = vectorToString((Vector)value);
            if (txt.equals(clip)) match = true;
        }
        if (match) {
            // The key must be set first: on the edit line, the value is added only once a key is
            // there.
            setValueAt(rLine.getKey(), row, KEY_COLUMN);
            setValueAt(rLine.getValue(), row, VALUE_COLUMN);            
        }
        else { 
            setValueAt(clip, row, col);
            // Plain text was pasted, so the remembered line no longer applies and is forgotten.
            _resourceEditor.setInClipboard(null);            
        }
    }    
    
    /**
     * table should be single selection at the start of this operation
     */
    void paste() throws IDEError {
        if (canCopyAll()) {
            getResourceEditor().paste();
        }
        else {
            doPaste();
        }
    }
    
    /**
     * Paste the resource editor's clipboard content later on the event thread.
     */
    void doPaste() throws IDEError {
        
        // Deferred to the event thread so it runs after the menu or key handling that started it.
        Runnable doPaste = new Runnable() {
            public void run() {
                Object obj = _resourceEditor.getFromClipboard();
                
                if (obj instanceof Hashtable) {
                    // lines keyed by resource file abbreviation
                    Hashtable ht = (Hashtable)obj;
                    // Only the line stored under this file's abbreviation is pasted. If there is
                    // no line for this file, nothing changes.
                    String key = ResourceEditorContents.getFriendlyAbbreviation(_ide, getResourceFile());
                    ResourceLine rLine = (ResourceLine)ht.get(key);
                    if (rLine == null) {
                        return;
                    }
                    addLineToResource(rLine); 
                    try {
                        _resourceEditor.checkIfStale(); // possible lock errors                 
                        _resourceEditor.update(); 
                    }
                    catch (IDEError e) {
                        _ide.error(e);
                    }
                }
                else if (obj instanceof ResourceLine) {
                    int row = getSelectedRow();
                    int col = getTable().getSelectedColumn();
                    if (row < 0 || col < 0) {
                        return;
                    }
                    paste ((ResourceLine)obj, row, col);
                }
                // Also reached for any other clipboard content; the early returns skip it.
                update();
            }
        };
        SwingUtilities.invokeLater (doPaste);
    }    
    
    /**
     * Concatenate the elements of the vector
     */
    String vectorToString (Vector v) {
        // Joins the elements without a separator and skips nulls, so ["a", null, "b"] gives "ab".
        StringBuffer sb = new StringBuffer();
        int count = v.size();
        for (int i = 0; i < count; i++) {
            Object o = v.elementAt(i);
            if (o != null) {
                sb.append(o.toString());
            }
        }
        return sb.toString();
    }
    
    boolean canCopy() {
        return true;
    }
    
    boolean canPaste() {
        return true;
    }

    /**
     * Stores the widths of all columns whenever one column's preferred width changes.
     */
    class MyColumnListener implements PropertyChangeListener {
        int _index;
        ResourceContents _rc;
        MyColumnListener (int index, ResourceContents rc) {
            _index = index; 
            _rc = rc;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            if (!getTable().isVisible()) {
                return;
            }        
            // Ignored while restoreColumnWidths applies saved widths, and while the table is
            // hidden.
            if (_isColumnWidthAdjusting) return;
            if (!evt.getPropertyName().equals("preferredWidth")) {
                return;
            }
            int oldVal = ((Integer)evt.getOldValue()).intValue();
            int newVal = ((Integer)evt.getNewValue()).intValue();
            if (oldVal == newVal) {
                return;
            }
            int cols = getTable().getColumnModel().getColumnCount();
            for (int i = 0; i < cols; i++) {
                TableColumn column = getTable().getColumnModel().getColumn(i);
                String columnName = getTable().getColumnName(i);
                // Stores the actual width, under the same key restoreColumnWidths reads.
                _ide.getProperties().putIntProperty(_rcName + "Column" + columnName, column.getWidth());
            }        
       }
    }
    
    /* Utility to get the class
     */
    static Class loadClass (String className) {
      // Turns the checked lookup failure into an error, so callers need no try block.
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

    /**
     * cached Object class for the default editor and renderer
     */
   static Class objectClass = null;
}
