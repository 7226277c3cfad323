/*
 * Edits one FileSource in a JTextArea and keeps the source's line list, the title, the undo
 * history and the cursor line in step with the text. loadText fills the editor from the source's
 * lines with _loading set, so the document listener (LineTracker) and the undo listener ignore
 * that bulk text. After loading, every edit passes through LineTracker, which patches the affected
 * SourceLine objects in place, and through the undo listener into the UndoManager or an open
 * replacement group. Saving, staleness checks and checkout go to the FileSource, and a small
 * non-modal dialog offers completions from the browser's classes for the file.
 */
package net.rim.ide;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * The window of a source file: a text editor over a FileSource. Edits are carried into the
 * FileSource's lines as they are made (lines that are not touched keep their breakpoints and
 * code addresses); saving writes the FileSource.
 */
class SourceContents extends EditorContents
{
    /**
     * The editor component; its UI (set by file type) colours the source.
     */
    static class MyEditor extends JTextArea
    {
        private final SourceContents _contents;

        MyEditor(SourceContents contents)
        {
            _contents = contents;
        }

        protected void processKeyEvent(KeyEvent e)
        {
            // Ctrl+Space on key press opens auto complete and is consumed, so the text area never
            // inserts the space.
            if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_SPACE && e.isControlDown())
            {
                _contents.showAutoCompleteDialog();
                e.consume();
                return;
            }
            // Other keys go to the shared window key handling first; the text area only sees keys
            // that handler left unconsumed.
            _contents.commonKeyEvent(e);
            if (!e.isConsumed())
                super.processKeyEvent(e);
        }
    }

    private String _name;
    private FileSource _source;
    private MyEditor _myEditor;
    private JScrollPane _scroll;
    private UndoManager _undo = new UndoManager();
    /**
     * Non-null only between beginReplacementGroup and endReplacementGroup; edits made in that span
     * are collected here instead of in _undo.
     */
    private CompoundEdit _replacementGroup;
    /**
     * True while loadText replaces the whole text, so both document listeners skip that change.
     */
    private boolean _loading;

    // The auto complete dialog
    boolean _autoCompleteIsMethods;
    private JDialog _autoCompleteDialog;
    private JList _autoCompleteList;

    SourceContents(Container frame, IDE ide, String name)
    {
        super(null, frame, ide);
        _name = name;
        _myEditor = new MyEditor(this);
        // The UI is picked from the file name's extension with case ignored: .java and .js get the
        // Java colouring, .xml, .html and .htm the XML one, and anything else (or no name) keeps
        // the plain text area UI.
        String lower = name == null ? "" : name.toLowerCase();
        if (lower.endsWith(".java") || lower.endsWith(".js"))
            _myEditor.setUI(new IDEJavaViewUI());
        else if (lower.endsWith(".xml") || lower.endsWith(".html") || lower.endsWith(".htm"))
            _myEditor.setUI(new IDEXmlViewUI());
        setEditor(_myEditor);
        setTabSize();
        _myEditor.setBackground(ide.getColorBackground());
        _myEditor.setForeground(ide.getColorPlain());
        _scroll = new JScrollPane(_myEditor);
        _panel.setLayout(new CardLayout());
        _panel.add(_scroll, "Centre");
        // Registered before any text is loaded; LineTracker is what carries user edits into the
        // FileSource.
        _myEditor.getDocument().addDocumentListener(new LineTracker());
        _myEditor.getDocument().addUndoableEditListener(new UndoableEditListener()
            {
                public void undoableEditHappened(UndoableEditEvent e)
                {
                    // The bulk setText of loadText never becomes an undo step.
                    if (_loading)
                        return;
                    // While a replacement group is open the edit joins it, so a whole series of
                    // replacements undoes as one step.
                    if (_replacementGroup != null)
                        _replacementGroup.addEdit(e.getEdit());
                    else
                        _undo.addEdit(e.getEdit());
                }
            });
        _myEditor.addCaretListener(new CaretListener()
            {
                public void caretUpdate(CaretEvent e)
                {
                    // Every caret move reports the cursor line to the FileSource.
                    if (_source != null)
                        _source.setCurrentLine(getCurrentLine());
                }
            });
    }

    // The file ////////////////////////////////////////////////////////////

    /**
     * Shows a source file, with the cursor on line (-1 leaves it at the top).
     */
    void setSource(FileSource source, int line, boolean redraw) throws IDEError
    {
        // The text is loaded before editability and title are set, since both read the new source.
        _source = source;
        loadText();
        setEditability();
        updateTitle();
        // A negative line leaves the caret where loadText put it, at offset 0.
        if (line >= 0)
            moveToLine(line);
        if (redraw)
            redraw();
    }

    private void loadText()
    {
        // Lines are joined with single newlines and no trailing newline, so lines "a" and "b" give
        // "a\nb"; the editor's line count then equals the number of source lines, which lets
        // LineTracker use a line element's index as the source line index.
        StringBuffer b = new StringBuffer();
        Vector lines = _source.getLines();
        for (int i = 0; i < lines.size(); i++)
        {
            if (i > 0)
                b.append('\n');
            b.append(lines.elementAt(i).toString());
        }
        _loading = true;
        // The finally clears _loading even if setText throws, so later edits are still tracked.
        try
        {
            _myEditor.setText(b.toString());
        }
        finally
        {
            _loading = false;
        }
        // Resetting the caret and discarding all edits means undo can never return to the previous
        // file's text.
        _myEditor.setCaretPosition(0);
        _undo.discardAllEdits();
    }

    FileSource getSource()
    {
        return _source;
    }

    File getFile()
    {
        // With no source, the window's name is used as the path.
        return _source == null ? new File(_name) : _source.getFile();
    }

    SourceLine getLine(int line)
    {
        return _source == null ? null : _source.getLine(line);
    }

    String getName()
    {
        return _name;
    }

    boolean canEdit()
    {
        // Editing needs a source that is a real file and can be written; anything else is shown
        // read-only.
        return _source != null && _source.getIsRealFile() && _source.canWrite();
    }

    void setEditability()
    {
        _myEditor.setEditable(canEdit());
    }

    boolean isDirty()
    {
        return _source != null && _source.isDirty();
    }

    void save(boolean explicit) throws IDEError
    {
        if (_source != null)
            _source.save(explicit);
        updateTitle();
    }

    void saveAs(File f) throws IDEError
    {
        if (_source != null)
            _source.saveAs(f);
        updateTitle();
    }

    /**
     * The title is the file's path, followed by the modified or read-only indicator.
     */
    void updateTitle()
    {
        if (_source == null)
            return;
        // Read-only takes precedence over modified: an unwritable dirty file shows only the
        // read-only mark.
        String mark = !canEdit() ? _ide.getResource("TitleReadOnlyIndicator")
                      : isDirty() ? _ide.getResource("TitleModifiedIndicator") : "";
        setTitle(_source.getFilePath() + mark);
    }

    /**
     * Reloads the text when the file changed on disk.
     */
    void checkIfStale() throws IDEError
    {
        if (_source == null)
            return;
        // Size and modification time are read before checkIfStale, so a change recorded during
        // that call is noticed too.
        int size = _source.getSize();
        long modified = _source.getLastModified();
        boolean stale = _source.checkIfStale();
        // Reloads when the source reports it stale, when its size no longer matches the editor's
        // line count, or when its modification time moved during the check.
        if (stale || size != _myEditor.getLineCount() || modified != _source.getLastModified())
        {
            int line = getCurrentLine();
            loadText();
            moveTo(Math.min(line, Math.max(_myEditor.getLineCount() - 1, 0)));
        }
    }

    /**
     * Checks the file out of revision control; true when it can be edited afterwards.
     */
    boolean autoCheckout()
    {
        if (_source == null)
            return false;
        // Editability is recomputed after the checkout, and the result says whether it took
        // effect.
        _source.autoCheckout();
        setEditability();
        return canEdit();
    }

    boolean prepareForClosing(boolean multiSave)
    {
        // The completion dialog is closed before asking, whatever the answer.
        closeAutoCompleteDialog();
        return _source == null || _source.promptForSave(multiSave);
    }

    /**
     * Keeps the FileSource's lines in step with the text.
     */
    private class LineTracker implements DocumentListener
    {
        private int _firstLine;

        public void insertUpdate(DocumentEvent e)
        {
            sync(e, true);
        }

        public void removeUpdate(DocumentEvent e)
        {
            sync(e, false);
        }

        public void changedUpdate(DocumentEvent e)
        {
        }

        private void sync(DocumentEvent e, boolean insert)
        {
            // Loading and windows without a source are ignored; otherwise the document's line
            // elements are mirrored onto the source's lines.
            if (_source == null || _loading)
                return;
            Element root = _myEditor.getDocument().getDefaultRootElement();
            DocumentEvent.ElementChange change = e.getChange(root);
            Vector lines = _source.getLines();
            // With no element change the edit stayed inside one line, the one holding the offset.
            int first = root.getElementIndex(e.getOffset());
            if (change != null)
            {
                // Lines were added or removed: the changed range is replaced.
                first = change.getIndex();
                int removed = change.getChildrenRemoved().length;
                Element[] added = change.getChildrenAdded();
                Vector keep = new Vector();
                // Removal stops at the end of the list, so a change past the last tracked line
                // removes nothing.
                for (int i = 0; i < removed && first < lines.size(); i++)
                    keep.addElement(lines.remove(first));
                for (int i = 0; i < added.length; i++)
                {
                    SourceLine line = i < keep.size() ? (SourceLine) keep.elementAt(i) : new SourceLine(_source, "");
                    line.setLine(text(added[i]));
                    // The insert index is clamped to the list size, so it never goes past the end.
                    lines.insertElementAt(line, Math.min(first + i, lines.size()));
                }
            }
            else if (first < lines.size())
                ((SourceLine) lines.elementAt(first)).setLine(text(root.getElement(first)));
            // Any tracked edit marks the source both dirty and different from the file on disk.
            _source.setDifferentFromFileOnDisk(true);
            boolean wasDirty = _source.isDirty();
            _source.setDirty();
            // The title only changes on the first edit after a clean state, not on every
            // keystroke.
            if (!wasDirty)
                updateTitle();
        }

        private String text(Element line)
        {
            try
            {
                int start = line.getStartOffset();
                // The last line element ends one past the document length, so its end is clamped
                // before reading.
                int end = Math.min(line.getEndOffset(), _myEditor.getDocument().getLength());
                String s = _myEditor.getDocument().getText(start, end - start);
                // The newline that ends a line is not part of the SourceLine text.
                return s.endsWith("\n") ? s.substring(0, s.length() - 1) : s;
            }
            catch (BadLocationException x)
            {
                // An invalid range yields an empty line instead of failing the edit.
                return "";
            }
        }
    }

    // Editing /////////////////////////////////////////////////////////////

    boolean canUndo()
    {
        return _undo.canUndo();
    }

    boolean canRedo()
    {
        return _undo.canRedo();
    }

    void undo() throws IDEError
    {
        try
        {
            _undo.undo();
        }
        catch (CannotUndoException e)
        {
            // Having nothing to undo sounds the tone instead of reaching the caller as an error.
            Util.errorTone();
        }
    }

    void redo() throws IDEError
    {
        try
        {
            _undo.redo();
        }
        catch (CannotRedoException e)
        {
            Util.errorTone();
        }
    }

    boolean supportsReplace()
    {
        return canEdit();
    }

    boolean prepareForReplace()
    {
        // A read-only file is checked out first; replacing goes ahead only if it becomes editable.
        return canEdit() || autoCheckout();
    }

    void replaceHilite(String replacement)
    {
        // Without a selection nothing is replaced.
        if (_myEditor.getSelectedText() != null)
            _myEditor.replaceSelection(replacement);
    }

    void beginReplacementGroup()
    {
        // Must be paired with endReplacementGroup; until then edits bypass _undo.
        _replacementGroup = new CompoundEdit();
    }

    void endReplacementGroup()
    {
        // Ending without an open group does nothing.
        if (_replacementGroup == null)
            return;
        // end() closes the compound edit so it undoes and redoes as a single unit in _undo.
        _replacementGroup.end();
        _undo.addEdit(_replacementGroup);
        _replacementGroup = null;
    }

    void undoReplace() throws IDEError
    {
        // Relies on the replacements having been grouped, so one undo reverts all of them.
        undo();
    }

    String getHilite()
    {
        return _myEditor.getSelectedText();
    }

    void setTabSize()
    {
        _myEditor.setTabSize(_ide.getTabSize());
    }

    void setEditorColors(Color background, Color caret)
    {
        _myEditor.setBackground(background);
        _myEditor.setCaretColor(caret);
        _myEditor.repaint();
    }

    void ensureCurrentLineVisible()
    {
        scrollToVisible(getCurrentLine());
    }

    void moveToLeft()
    {
        try
        {
            // An invalid line offset is ignored and the caret stays where it was.
            _myEditor.setCaretPosition(_myEditor.getLineStartOffset(getCurrentLine()));
        }
        catch (BadLocationException e)
        {
        }
    }

    boolean hasFocus()
    {
        return _myEditor.hasFocus();
    }

    /**
     * Help on the word at the cursor: shows the API help of a class the browser knows. False
     * when there is nothing to show.
     */
    boolean help()
    {
        // No word at the cursor, or an IDEError from showDefinition, both give false.
        String word = getWordAtCursor();
        if (word == null || word.length() == 0)
            return false;
        try
        {
            return _ide.showDefinition(word, _source, getCurrentLine());
        }
        catch (IDEError e)
        {
            return false;
        }
    }

    // Popup ///////////////////////////////////////////////////////////////

    /**
     * The source popup is "SourceDebug" while the debugger runs and "SourceTools" otherwise. Its
     * item "Popup<name><X>" runs the menu command "MenuEdit<X>" or "MenuDebug<X>".
     */
    JPopupMenu makePopup(Point pt) throws IDEError
    {
        // Captured once, so the items built here run debug commands even if the debugger state
        // changes before one is chosen.
        final boolean debug = _ide.inDebugger();
        String name = debug ? "SourceDebug" : "SourceTools";
        Hashtable popupMap = new Hashtable();
        // The resource lists item suffixes separated by whitespace; without it there is no popup.
        String items = _ide.getResource("Popup" + name);
        if (items == null)
            return null;
        StringTokenizer t = new StringTokenizer(items);
        while (t.hasMoreTokens())
        {
            final String tok = t.nextToken();
            // Example: in SourceTools a token Copy maps the key PopupSourceToolsCopy to the
            // command MenuEditCopy; in SourceDebug the same token would run MenuDebugCopy.
            popupMap.put("Popup" + name + tok, new PopupAction()
            {
                void doit() throws IDEError { _ide.getMenu().runMenuItem((debug ? "MenuDebug" : "MenuEdit") + tok); }
            });
        }
        return _ide.getMenu().createPopup(name, popupMap);
    }

    void showPopup(Point pt) throws IDEError
    {
        JPopupMenu popup = makePopup(pt);
        // A null popup (no resource) is simply not shown.
        if (popup != null)
            _ide.getWindowManager().showPopup(popup, this, _myEditor, pt.x, pt.y);
    }

    // Breakpoints /////////////////////////////////////////////////////////

    void toggleBreakAtCursor(boolean addRemove) throws IDEError
    {
        // The cursor line indexes the source's lines; with no source getLine gives null.
        SourceLine line = getLine(getCurrentLine());
        // With no SourceLine at the cursor, ErrorNoCodeAtCursor goes through throwError before any
        // breakpoint call.
        if (line == null)
            _ide.throwError("ErrorNoCodeAtCursor");
        _ide.getDebugAPI().toggleBreak(line, addRemove);
        // Repainted after the toggle so the editor redraws with the new breakpoint state.
        _myEditor.repaint();
    }

    SourceBreak getBreakAtCursor()
    {
        SourceLine line = getLine(getCurrentLine());
        return line == null ? null : line.getSourceBreak();
    }

    DebugAddress[] getLocationsFromCursor()
    {
        SourceLine line = getLine(getCurrentLine());
        // Null, not an empty array, when the line has no code locations.
        if (line == null || line.getNumLocations() == 0)
            return null;
        DebugAddress[] where = new DebugAddress[line.getNumLocations()];
        for (int i = 0; i < where.length; i++)
            where[i] = line.getLocation(i);
        return where;
    }

    // Auto complete ///////////////////////////////////////////////////////

    /**
     * Offers the members the browser knows for the file (or the methods, after a dot) that start
     * with the word before the cursor.
     */
    void showAutoCompleteDialog()
    {
        // Any previous dialog is closed first, so at most one is open.
        closeAutoCompleteDialog();
        if (_source == null || !canEdit())
            return;
        int pos = _myEditor.getCaretPosition();
        String text = _myEditor.getText();
        int start = pos;
        // Scans back over Java identifier characters to the word start: in "foo.ba" with the caret
        // at the end, start stops at b, the prefix is "ba", and the dot before it turns on
        // methods-only.
        while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1)))
            start--;
        // An empty prefix matches every member.
        String prefix = text.substring(start, pos);
        _autoCompleteIsMethods = start > 0 && text.charAt(start - 1) == '.';
        Vector items = new Vector();
        Vector classes = _ide.getBrowser().getClassNodes(_source.getFile());
        for (int c = 0; classes != null && c < classes.size(); c++)
        {
            Object node = classes.elementAt(c);
            // Browser nodes that are not class nodes are skipped.
            if (!(node instanceof JavaBrowser.ClassNode))
                continue;
            BrowseClass bc = ((JavaBrowser.ClassNode) node).getBrowseClass();
            // Methods are always offered and fields only when the word does not follow a dot;
            // matching is case sensitive.
            for (int i = 0; i < bc.getMethodCount(); i++)
                if (bc.getMethod(i).getShortName().startsWith(prefix))
                    items.addElement(bc.getMethod(i));
            if (!_autoCompleteIsMethods)
                for (int i = 0; i < bc.getFieldCount(); i++)
                    if (bc.getField(i).getShortName().startsWith(prefix))
                        items.addElement(bc.getField(i));
        }
        // No match sounds the tone and opens no dialog.
        if (items.size() == 0)
        {
            Util.errorTone();
            return;
        }
        _autoCompleteList = new JList(items);
        _autoCompleteList.setCellRenderer(new SourceContentsCellRenderer(this));
        _autoCompleteList.addMouseListener(new SourceContentsMouseAdapter(this));
        // The first item is preselected so a choice is ready without clicking.
        _autoCompleteList.setSelectedIndex(0);
        // Non-modal, so typing can continue in the editor while it is open.
        _autoCompleteDialog = new JDialog(_ide.getFrame(), false);
        _autoCompleteDialog.addWindowFocusListener(new SourceContentsWindowAdapter(this));
        _autoCompleteDialog.getContentPane().add(new JScrollPane(_autoCompleteList));
        _autoCompleteDialog.setSize(300, 200);
        try
        {
            // Placed just below the caret in screen coordinates; if the caret position cannot be
            // mapped, the dialog keeps its default location.
            java.awt.Rectangle r = _myEditor.modelToView(pos);
            Point p = new Point(r.x, r.y + r.height);
            SwingUtilities.convertPointToScreen(p, _myEditor);
            _autoCompleteDialog.setLocation(p);
        }
        catch (BadLocationException e)
        {
        }
        _autoCompleteDialog.setVisible(true);
    }

    /**
     * Replaces the word before the cursor with the item chosen in the auto complete dialog.
     */
    void replaceFieldFromAutoCompleteDialog()
    {
        // Does nothing once the dialog is closed (the list is cleared) or when no item is
        // selected.
        if (_autoCompleteList == null || _autoCompleteList.getSelectedValue() == null)
            return;
        Object item = _autoCompleteList.getSelectedValue();
        String name = item instanceof BrowseItem ? ((BrowseItem) item).getShortName() : item.toString();
        int pos = _myEditor.getCaretPosition();
        String text = _myEditor.getText();
        // The word is found again in the same way as when the dialog opened, from the current
        // caret, so any text typed since then is replaced too.
        int start = pos;
        while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1)))
            start--;
        _myEditor.select(start, pos);
        // Methods get an opening parenthesis: choosing bar after "foo.ba" gives "foo.bar("; fields
        // and other items insert just the name.
        _myEditor.replaceSelection(item instanceof BrowseMethod ? name + "(" : name);
    }

    void closeAutoCompleteDialog()
    {
        if (_autoCompleteDialog != null)
        {
            _autoCompleteDialog.dispose();
            // Both references are cleared, so replaceFieldFromAutoCompleteDialog does nothing
            // after closing.
            _autoCompleteDialog = null;
            _autoCompleteList = null;
        }
    }

    void closing()
    {
        // Closes the dialog before the window's own closing steps.
        closeAutoCompleteDialog();
        super.closing();
    }
}
