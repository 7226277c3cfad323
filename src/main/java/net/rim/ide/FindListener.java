/*
 * Carries the settings of a quiet find in files and receives its results.
 * FindReplace.startQuietSearch reads the search string, the regex flag, the project and the
 * display flag. It then calls searchResults once per matching line and notifies this object's
 * monitor when the search ends. Subclasses supply searchResults.
 */
package net.rim.ide;

import java.io.File;

/**
 * Receives the matches of a quiet find in files (FindReplace.startQuietSearch) and is notified
 * when the search is over. It says what to search for and where.
 */
abstract class FindListener
{
    /**
     * Defaults are an empty literal search over the whole workspace, with matches also listed in
     * the output.
     */
    private String _searchString = "";
    private boolean _regularExpression;
    private boolean _displayResults = true;
    private WorkspaceProjectNode _project;

    /**
     * One match: the file, the (zero based) line, the matched text, where it is in the line and
     * the whole line.
     */
    public abstract void searchResults(File f, int lineno, String matchedText, int offset, int length, String text);

    void setSearchString(String searchString)
    {
        setSearchString(searchString, false);
    }

    /**
     * Without the flag the string is matched literally and always case sensitively, by
     * FindReplace.getListenerPattern.
     */
    void setSearchString(String searchString, boolean regularExpression)
    {
        _searchString = searchString;
        _regularExpression = regularExpression;
    }

    String getSearchString()
    {
        return _searchString;
    }

    boolean isRegularExpression()
    {
        return _regularExpression;
    }

    /**
     * Limits the search to a project (null: the whole workspace).
     */
    void setProject(WorkspaceProjectNode project)
    {
        _project = project;
    }

    WorkspaceProjectNode getProject()
    {
        return _project;
    }

    /**
     * Whether the matches are also listed in the find output.
     */
    void doDisplayResults(boolean display)
    {
        _displayResults = display;
    }

    boolean getDisplayResults()
    {
        return _displayResults;
    }

    /**
     * Empties the output pane the matches are listed in; with update, the pane shows it at once.
     */
    void clearOutput(boolean update)
    {
        // PANE_FIRST is the same pane a quiet search lists its matches in, so this also removes
        // the listed results of earlier quiet searches.
        OutputMessages out = IDE.TheIDE.getOutputMessages(FindReplace.PANE_FIRST);
        out.clearOutput();
        if (update)
            out.updateOutput();
    }
}
