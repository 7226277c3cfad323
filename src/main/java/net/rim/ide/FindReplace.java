/*
 * Keeps the current search string and its options, builds ORO Perl5 patterns from them, and runs
 * find, replace and find in files. The Dialog and FindInFilesDialog inner classes write the user's
 * choices back into the shared fields _searchString, _meta, _matchCase and _wholeWord, and into
 * the stored history; getSearchPattern then compiles those fields. File searches run on daemon
 * threads that check the volatile _searching flag between lines and between files, so clearing the
 * flag stops them. Results go to rotating output panes or, for a quiet search, to a FindListener
 * that is notified when the search is over.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Find, replace and find in files: holds the search string and its options, shows the dialogs,
 * and runs searches through files (into a find output pane, or quietly for a FindListener).
 */
class FindReplace
{
    /**
     * Property key of the search history, most recent entry first, capped at 20 entries by
     * remember.
     */
    private static final String HISTORY = "FindHistory";

    private IDE _ide;
    private String _searchString = "";
    /**
     * Whether the search string is a regular expression rather than literal text.
     */
    private boolean _meta;
    private boolean _matchCase;
    private boolean _wholeWord;
    private FindListener _listener;
    /**
     * Set when a file search starts and cleared when it ends; because the search loops check it,
     * clearing it from another thread ends a search early.
     */
    private volatile boolean _searching;
    /**
     * Offset from 0 to PANES-1 of the pane the next find in files will use.
     */
    private int _nextPane;

    /**
     * The replace dialog drives the active window through this.
     */
    interface ReplaceListener
    {
        void doSearch(boolean reportFailure, boolean allowWrap) throws IDEError;

        String getMatch();

        void doReplace(String replacement);

        void beginReplaceAll();

        void endReplaceAll();

        void undoReplace();
    }

    FindReplace(IDE ide)
    {
        _ide = ide;
        // Only match case is restored from the properties; regex and whole word always start off.
        _matchCase = ide.getProperties().getBoolProperty("FindMatchCase");
    }

    void setSearchStringNotMeta(String s)
    {
        _searchString = s;
        _meta = false;
    }

    void setSearchStringMeta(String s)
    {
        _searchString = s;
        _meta = true;
    }

    boolean isSearching()
    {
        return _searching;
    }

    void setFindListener(FindListener listener)
    {
        _listener = listener;
    }

    // Patterns ////////////////////////////////////////////////////////////

    private static Pattern compile(IDE ide, String s, boolean meta, boolean matchCase, boolean wholeWord) throws IDEError
    {
        // Literal text is escaped, so a.b becomes a\.b and matches only a real dot; whole word
        // then wraps it as \ba\.b\b, so xa.b no longer matches.
        String expression = meta ? s : Perl5Compiler.quotemeta(s);
        if (wholeWord)
            expression = "\\b" + expression + "\\b";
        try
        {
            return new Perl5Compiler().compile(expression, matchCase ? Perl5Compiler.DEFAULT_MASK
                                                                     : Perl5Compiler.CASE_INSENSITIVE_MASK);
        }
        catch (MalformedPatternException e)
        {
            // A quiet search passes no IDE, so it gets the bare parser message instead of the
            // resource text.
            if (ide == null)
                throw new IDEError(e.getMessage());
            throw new IDEError(Util.subst(ide.getResource("ErrorBadSearchPattern"), s, e.getMessage()));
        }
    }

    /**
     * The pattern of the search string with the current options.
     */
    Pattern getSearchPattern() throws IDEError
    {
        // A null or empty search string is reported through ErrorNoSearchString before anything is
        // compiled.
        if (_searchString == null || _searchString.length() == 0)
            _ide.throwError("ErrorNoSearchString");
        return compile(_ide, _searchString, _meta, _matchCase, _wholeWord);
    }

    /**
     * The pattern a find listener searches for.
     */
    static Pattern getListenerPattern(FindListener listener) throws IDEError
    {
        // Listener searches are always case sensitive and never whole word, whatever the dialog
        // options are.
        return compile(null, listener.getSearchString(), listener.isRegularExpression(), true, false);
    }

    // Searching files /////////////////////////////////////////////////////

    /**
     * Searches each line of a file; returns the number of matches. Each match goes to the
     * listener and, when paneIndex is not negative, to that output pane.
     */
    private int searchFile(File f, Pattern pattern, FindListener listener, int paneIndex)
    {
        int count = 0;
        Perl5Matcher matcher = new Perl5Matcher();
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(f));
            try
            {
                String line;
                // Line numbers start at 0, and the loop also ends as soon as _searching is
                // cleared, leaving the rest of the file unread.
                for (int lineno = 0; (line = in.readLine()) != null && _searching; lineno++)
                {
                    // contains finds only the first match, so a line with three matches is counted
                    // and reported once, at the first match's offset.
                    if (!matcher.contains(new PatternMatcherInput(line), pattern))
                        continue;
                    MatchResult m = matcher.getMatch();
                    count++;
                    if (listener != null)
                        listener.searchResults(f, lineno, m.toString(), m.beginOffset(0), m.length(), line);
                    // When both a listener and a pane are given, each match is reported to both.
                    if (paneIndex >= 0)
                        _ide.getOutputMessages(paneIndex).addFileReference(paneIndex, f, lineno, m.beginOffset(0),
                                                                            m.length(), line);
                }
            }
            finally
            {
                // Closing in finally keeps the reader from staying open when reading fails
                // partway.
                in.close();
            }
        }
        catch (IOException e)
        {
            // an unreadable file has no matches
        }
        // After an IOException the matches already reported stay reported, and their count is
        // still returned.
        return count;
    }

    private static boolean matchesTypes(File f, String[] types)
    {
        // Null or no types accepts every file, which is how quiet searches call this.
        if (types == null || types.length == 0)
            return true;
        String name = f.getName().toLowerCase();
        for (int i = 0; i < types.length; i++)
        {
            String t = types[i].trim().toLowerCase();
            // The comparison ignores case. An entry of *, *.* or blank matches any name, so
            // *.java; followed by a space accepts everything.
            if (t.equals("*") || t.equals("*.*") || t.length() == 0)
                return true;
            // A leading star means a suffix, so *.java matches Main.JAVA; any other entry, such as
            // build.xml, must equal the whole name.
            if (t.startsWith("*") ? name.endsWith(t.substring(1)) : name.equals(t))
                return true;
        }
        return false;
    }

    private static void addFolder(File dir, String[] types, boolean subfolders, Vector files)
    {
        // listFiles gives null for a path that is not a directory or cannot be listed, and such a
        // folder adds nothing.
        File[] list = dir.listFiles();
        if (list == null)
            return;
        for (int i = 0; i < list.length; i++)
        {
            if (list[i].isDirectory())
            {
                // Folders are walked depth first; with subfolders off, only the files directly in
                // the top folder are taken.
                if (subfolders)
                    addFolder(list[i], types, subfolders, files);
            }
            else if (matchesTypes(list[i], types))
                files.addElement(list[i]);
        }
    }

    /**
     * The files of a project (by name; "" for the whole workspace) that have one of the types.
     */
    private Vector projectFiles(WorkspaceProjectNode node, String[] types)
    {
        Vector files = new Vector();
        FileEnumeration e = _ide.getFileEnumeration(node);
        // With no enumeration there are no files, and null entries are skipped below.
        if (e == null)
            return files;
        while (e.hasNext())
        {
            File f = e.next();
            if (f != null && matchesTypes(f, types))
                files.addElement(f);
        }
        return files;
    }

    /**
     * Matches the display name exactly. Null, empty or unknown names give null, which projectFiles
     * then passes on as the scope.
     */
    private WorkspaceProjectNode findProject(String name)
    {
        Vector projects = _ide.getProjects();
        if (projects == null || name == null || name.length() == 0)
            return null;
        for (int i = 0; i < projects.size(); i++)
        {
            WorkspaceProjectNode p = (WorkspaceProjectNode) projects.elementAt(i);
            if (name.equals(p.getDisplayName()))
                return p;
        }
        return null;
    }

    /**
     * Finds the listener's search string in the files of its project (or of the workspace) on a
     * thread of its own, then notifies the listener (whoever waits on it).
     */
    void startQuietSearch()
    {
        // The listener is read once, so calling setFindListener during the search does not change
        // it.
        final FindListener listener = _listener;
        if (listener == null)
            return;
        // The calling thread is remembered so that the notify can wait until that thread is
        // waiting.
        final Thread caller = Thread.currentThread();
        // Set before the thread starts, so isSearching is already true when this method returns.
        _searching = true;
        Thread t = new Thread("QuietSearch")
            {
                public void run()
                {
                    try
                    {
                        Pattern pattern = getListenerPattern(listener);
                        Vector files = projectFiles(listener.getProject(), null);
                        // Matches are also listed in PANE_FIRST when the listener asks for it; -1
                        // keeps them out of every pane.
                        int pane = listener.getDisplayResults() ? PANE_FIRST : -1;
                        for (int i = 0; i < files.size() && _searching; i++)
                            searchFile((File) files.elementAt(i), pattern, listener, pane);
                    }
                    catch (Throwable e)
                    {
                        // Any failure, including a bad pattern, is logged, and the finally block
                        // still ends the search and notifies.
                        Util.logError(e);
                    }
                    finally
                    {
                        _searching = false;
                        // The caller waits on the listener once this thread has started.
                        while (caller.isAlive() && caller.getState() != Thread.State.WAITING
                               && caller.getState() != Thread.State.TIMED_WAITING)
                            Util.sleep(10);
                        // The loop above polls every 10 ms until the caller is waiting or has
                        // died, so notifyAll is not sent before anyone waits; a notify sent
                        // earlier would reach no waiter and be lost.
                        synchronized (listener)
                        {
                            listener.notifyAll();
                        }
                    }
                }
            };
        // Being a daemon, the search thread does not keep the JVM running on exit.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Find results use output panes PANE_FIRST to PANE_FIRST+PANES-1, that is 2, 3 and 4.
     */
    static final int PANE_FIRST = 2;
    private static final int PANES = 3;

    /**
     * Searches the files into the next find output pane, on a thread of its own.
     */
    private void searchInFiles(final Vector files, final Pattern pattern, final String description)
    {
        // The panes rotate: the first search uses pane 2, then 3, then 4, then 2 again, so the
        // three latest results stay until their pane is reused.
        final int pane = PANE_FIRST + _nextPane;
        _nextPane = (_nextPane + 1) % PANES;
        final OutputMessages out = _ide.getOutputMessages(pane);
        // The pane is cleared and headed with the description before the thread starts.
        out.clearOutput();
        out.addLine(description);
        _searching = true;
        _ide.getWindowManager().openWindow("Output");
        _ide.setOutputIndex(pane);
        Thread t = new Thread("FindInFiles")
            {
                public void run()
                {
                    int count = 0;
                    try
                    {
                        for (int i = 0; i < files.size() && _searching; i++)
                            count += searchFile((File) files.elementAt(i), pattern, null, pane);
                    }
                    finally
                    {
                        _searching = false;
                        // The summary is written even when the search was stopped early, and it
                        // always gives the full number of files as the total.
                        out.addLine(Util.subst(_ide.getResource("FindInFilesDone"), Integer.toString(count),
                                               Integer.toString(files.size())));
                        // The pane is refreshed on the Swing event thread, because this code runs
                        // on the search thread.
                        SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    out.updateOutput();
                                }
                            });
                    }
                }
            };
        t.setDaemon(true);
        t.start();
    }

    // Dialogs /////////////////////////////////////////////////////////////

    private JComboBox historyBox()
    {
        // The current search string is moved to the top of the history, so the box lists it first.
        Vector history = _ide.getProperties().getStringVectorProperty(HISTORY);
        if (_searchString != null && _searchString.length() > 0)
        {
            history.removeElement(_searchString);
            history.insertElementAt(_searchString, 0);
        }
        JComboBox box = new JComboBox(history);
        // The box is editable, so a new string can be typed as well as picked from the history.
        box.setEditable(true);
        if (_searchString != null)
            box.setSelectedItem(_searchString);
        return box;
    }

    private void remember(String s)
    {
        Vector history = _ide.getProperties().getStringVectorProperty(HISTORY);
        // Duplicates are removed before the string is put in front, then entries past the 20th are
        // dropped; picking the 5th entry again moves it to first and leaves the size unchanged.
        history.removeElement(s);
        history.insertElementAt(s, 0);
        while (history.size() > 20)
            history.removeElementAt(history.size() - 1);
        _ide.getProperties().putStringVectorProperty(HISTORY, history);
    }

    /**
     * The find (and replace) dialog.
     */
    class Dialog
    {
        private IDEDialog _dlg;
        /**
         * Each new dialog is filled from the outer object's current history and options.
         */
        private JComboBox _find = historyBox();
        private JTextField _replace;
        private JCheckBox _regexp = _ide.makeCheckBox("FindRegularExpression");
        private JCheckBox _case = _ide.makeCheckBox("FindMatchCase");
        private JCheckBox _word = _ide.makeCheckBox("FindWholeWord");
        /**
         * Set only by the Find button, so Cancel or closing the window leaves it false.
         */
        private boolean _ok;
        private ReplaceListener _replaceListener;

        Dialog(ReplaceListener replaceListener)
        {
            _replaceListener = replaceListener;
            _dlg = new IDEDialog(replaceListener == null ? "Find" : "Replace", _ide, _ide.getFrame(),
                                 _ide.getResource(replaceListener == null ? "TitleFind" : "TitleReplace"));
            _regexp.setSelected(_meta);
            _case.setSelected(_matchCase);
            _word.setSelected(_wholeWord);
            JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
            fields.add(_ide.makeLabel("FindWhat"));
            fields.add(_find);
            if (replaceListener != null)
            {
                _replace = new JTextField(20);
                fields.add(_ide.makeLabel("ReplaceWith"));
                fields.add(_replace);
            }
            Box options = new Box(BoxLayout.Y_AXIS);
            options.add(_regexp);
            options.add(_case);
            options.add(_word);
            Box buttons = new Box(BoxLayout.X_AXIS);
            // A find dialog has one Find button; a replace dialog has four buttons whose numbers 0
            // to 3 pick the branch in replace.
            if (replaceListener == null)
            {
                JButton ok = _ide.makeButton("Find");
                ok.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            take();
                            _ok = true;
                            _dlg.dispose();
                        }
                    });
                buttons.add(ok);
                _dlg.getRootPane().setDefaultButton(ok);
            }
            else
            {
                buttons.add(replaceButton("FindNext", 0));
                buttons.add(replaceButton("Replace", 1));
                buttons.add(replaceButton("ReplaceAll", 2));
                buttons.add(replaceButton("Undo", 3));
            }
            JButton cancel = _ide.makeButton(replaceListener == null ? "Cancel" : "Close");
            cancel.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        _dlg.dispose();
                    }
                });
            buttons.add(cancel);
            JPanel panel = new JPanel(new BorderLayout(4, 4));
            panel.add(fields, BorderLayout.NORTH);
            panel.add(options, BorderLayout.CENTER);
            panel.add(buttons, BorderLayout.SOUTH);
            OptionsPanel.addBorder(panel);
            _dlg.getContentPane().add(panel);
            _dlg.pack();
        }

        private JButton replaceButton(String name, final int action)
        {
            JButton b = _ide.makeButton(name);
            b.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // take runs before every action, so edits to the string or the options
                        // apply to that press.
                        take();
                        try
                        {
                            replace(action);
                        }
                        catch (IDEError x)
                        {
                            // Errors from the window, such as a failed search, are shown by the
                            // IDE instead of leaving the button's listener.
                            _ide.error(x);
                        }
                    }
                });
            return b;
        }

        private void replace(int action) throws IDEError
        {
            String replacement = _replace.getText();
            switch (action)
            {
            case 0:
                _replaceListener.doSearch(true, true);
                break;
            case 1:
                // Replace changes the current match only if there is one, then moves on to the
                // next without reporting a failure.
                if (_replaceListener.getMatch() != null)
                    _replaceListener.doReplace(replacement);
                _replaceListener.doSearch(false, true);
                break;
            case 2:
                // beginReplaceAll and endReplaceAll bracket the loop, with the end call in finally
                // so the two stay paired even if a replacement throws.
                _replaceListener.beginReplaceAll();
                try
                {
                    for (;;)
                    {
                        try
                        {
                            // Each search neither reports failure nor wraps; the loop stops when
                            // the search throws or leaves no match.
                            _replaceListener.doSearch(false, false);
                        }
                        catch (IDEError e)
                        {
                            break;
                        }
                        if (_replaceListener.getMatch() == null)
                            break;
                        _replaceListener.doReplace(replacement);
                    }
                }
                finally
                {
                    _replaceListener.endReplaceAll();
                }
                break;
            default:
                // Any other action, in practice 3 from the Undo button, undoes the last
                // replacement.
                _replaceListener.undoReplace();
            }
        }

        private void take()
        {
            Object item = _find.getEditor().getItem();
            String s = item == null ? "" : item.toString();
            // An empty string is not added to the history but still becomes the search string, so
            // getSearchPattern will then report ErrorNoSearchString.
            if (s.length() > 0)
                remember(s);
            _searchString = s;
            _meta = _regexp.isSelected();
            _matchCase = _case.isSelected();
            _wholeWord = _word.isSelected();
            // Only match case is stored, matching what the constructor reads back.
            _ide.getProperties().putBoolProperty("FindMatchCase", _matchCase);
        }

        /**
         * Shows the dialog; true when the user asked to find.
         */
        boolean doModal()
        {
            // Returns _ok once show returns, so a dialog closed without Find gives false.
            _dlg.show();
            return _ok;
        }
    }

    Dialog getFindDialog()
    {
        return new Dialog(null);
    }

    Dialog getReplaceDialog(ReplaceListener listener)
    {
        return new Dialog(listener);
    }

    /**
     * The find in files dialog: the search string, the file types, and where to look (a
     * project, the workspace, or a folder).
     */
    class FindInFilesDialog
    {
        /**
         * With _fileName set, one file is searched; otherwise, with _folder set, a folder tree is
         * searched; otherwise a project is chosen by name.
         */
        private String _project;
        private String _folder;
        private String _fileName;

        FindInFilesDialog(String project, String folder, String fileName)
        {
            _project = project;
            _folder = folder;
            _fileName = fileName;
        }

        /**
         * Asks for the details, then starts the search.
         */
        void show() throws IDEError
        {
            JComboBox find = historyBox();
            JTextField types = new JTextField(_ide.getProperties().getStringProperty("FindInFilesTypes"), 20);
            // When no types are stored, *.java is used.
            if (types.getText().length() == 0)
                types.setText("*.java");
            // The where field starts with the folder, else the project name, else empty.
            JTextField where = new JTextField(_folder != null ? _folder : _project != null ? _project : "", 20);
            JCheckBox regexp = _ide.makeCheckBox("FindRegularExpression");
            JCheckBox matchCase = _ide.makeCheckBox("FindMatchCase");
            JCheckBox subfolders = _ide.makeCheckBox("FindSubfolders");
            regexp.setSelected(_meta);
            matchCase.setSelected(_matchCase);
            subfolders.setSelected(true);
            Vector controls = new Vector();
            controls.addElement(_ide.makeLabel("FindWhat"));
            controls.addElement(find);
            // For a single file, neither the types nor the where field is asked for.
            if (_fileName == null)
            {
                controls.addElement(_ide.makeLabel("FindInFilesTypes"));
                controls.addElement(types);
                controls.addElement(_ide.makeLabel(_folder != null ? "FindInFilesFolder" : "FindInFilesProject"));
                controls.addElement(where);
            }
            controls.addElement(regexp);
            controls.addElement(matchCase);
            // The subfolders box only appears for a folder search.
            if (_folder != null)
                controls.addElement(subfolders);
            // If the options dialog is cancelled, nothing is searched and nothing is stored.
            if (!_ide.optionsDialog("FindInFiles", controls.toArray(), _ide.getResource("TitleFindInFiles")))
                return;

            Object item = find.getEditor().getItem();
            _searchString = item == null ? "" : item.toString();
            _meta = regexp.isSelected();
            _matchCase = matchCase.isSelected();
            remember(_searchString);
            _ide.getProperties().putStringProperty("FindInFilesTypes", types.getText());
            // Whole word is not offered here, but _wholeWord as left by the find dialog still
            // applies in getSearchPattern.
            Pattern pattern = getSearchPattern();
            // Types are separated by semicolons, so *.java;*.rrc gives two entries.
            String[] typeList = types.getText().split(";");

            Vector files;
            String scope;
            if (_fileName != null)
            {
                files = new Vector();
                // The single file lies in _folder, and its path is also the scope shown in the
                // pane.
                files.addElement(new File(_folder, _fileName));
                scope = new File(_folder, _fileName).getPath();
            }
            else if (_folder != null)
            {
                files = new Vector();
                // A folder search uses the where text as edited, not the folder passed in.
                scope = where.getText();
                addFolder(new File(scope), typeList, subfolders.isSelected(), files);
            }
            else
            {
                scope = where.getText();
                // The where text is looked up as a project display name.
                files = projectFiles(findProject(scope), typeList);
            }
            searchInFiles(files, pattern, Util.subst(_ide.getResource("FindInFilesSearching"), _searchString, scope));
        }
    }

    FindInFilesDialog findInFilesDialog()
    {
        // An empty project name makes findProject return null, so projectFiles receives null as
        // the scope.
        return new FindInFilesDialog("", null, null);
    }

    FindInFilesDialog findInProjectDialog(String project)
    {
        return new FindInFilesDialog(project, null, null);
    }

    FindInFilesDialog findInFolderDialog(String folder)
    {
        return new FindInFilesDialog(null, folder, null);
    }

    FindInFilesDialog findInFileDialog(String folder, String name)
    {
        return new FindInFilesDialog(null, folder, name);
    }
}
