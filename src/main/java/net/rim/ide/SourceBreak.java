package net.rim.ide;

import java.io.File;
import java.util.StringTokenizer;

/**
SourceBreak represents a breakpoint tied to a specific line of source code.
*/
class SourceBreak extends Break {
    private SourceLine _line;
    private int _index;
    private FileSource _file;           // Used only if a break is dislocated from a (further) recompilation
    private boolean _moved;             // true if breakpoint has moved
    static final String COND_DEPRECATED_NONE = "<none>"; 
    static final String COND_NONE = "%none%";
    static final String SEPARATOR = ";";

    SourceBreak(SourceLine line) {
        _line = line;
    }

    void setMoved(boolean b) {
        _moved = b;
    }

    boolean getMoved() {
        return _moved;
    }

    /**
     * Saves the zero-based index and the file, then drops the line. A second call does nothing.
     */
    void makeAbsolute() {
        if (_line == null)
            return;
        _index = _line.getIndex();
        _file = _line.getFileSource();
        _line = null;
    }

    /**
     * Gets the line again from the file at the saved index. An already-relative break is left
     * unchanged.
     */
    void makeRelative() {
        if (_line != null)
            return;
        _line = _file.getLine(_index);
    }

    SourceLine getLine() {
        return _line;
    }

    void setLine(SourceLine line) {
        _line = line;
    }

    String getDescription(DebugAPI api) {
        return _line.getFileSource().getFileName() + " " + (_line.getIndex() + 1);
    }

    String getLongDescription(DebugAPI api) {
        return _line.getFileSource().getFilePath() + " " + (_line.getIndex() + 1);
    }

    /**
    Compare only location of breakpoint, ignore state (enabled, count, condition)
    */
    public boolean equals(Object o) {
        if (!(o instanceof SourceBreak))
            return false;

        SourceBreak other = (SourceBreak) o;

        // Each side's location is taken from whichever form it holds. Files are compared by
        // reference, not by path.
        int i, j;
        FileSource f, g;
        if (_line != null) {
            i = _line.getIndex();
            f = _line.getFileSource();
        }
        else {
            i = _index;
            f = _file;
        }

        if (other._line != null) {
            j = other._line.getIndex();
            g = other._line.getFileSource();
        }
        else {
            j = other._index;
            g = other._file;
        }
        return (g == f && j == i);
    }

    /**
     * For example "src/A.java;9;true;0;%none%", where the index stays zero-based. An absolute
     * break gives an empty string.
     */
    public String toString() {
        String condition = getCondition();
        if (_line != null) {
            String str = _line.getFileSource().getFilePath() + SourceBreak.SEPARATOR +
                         _line.getIndex() + SourceBreak.SEPARATOR +
                         getEnabled() + SourceBreak.SEPARATOR +
                         getCount() + SourceBreak.SEPARATOR;
            if (condition != null) {
                str += condition;
            } else {
                str += SourceBreak.COND_NONE;
            }
            return str;
        } else {
            return "";
        }
    }

    static void addBreak(IDE ide, String str) {
        // A record with fewer than five tokens throws on nextToken. The catch below swallows the
        // error and no break is added.
        StringTokenizer t = new StringTokenizer(str, SourceBreak.SEPARATOR, false);
        // remove following try catch to see exceptions
        try {
            //Breakpoints don't care about alternate source blocks, if it fails to open we can safely ignore it.
            String sFile      = t.nextToken();
            String sIndex     = t.nextToken();
            String sEnabled   = t.nextToken();
            String sCount     = t.nextToken();
            String condition  = t.nextToken();
            FileSource fileSource = ide.addSourceFile(new File(sFile));
            int index         = Integer.parseInt(sIndex);
            boolean enabled   = sEnabled.equals("true"); 
            int count         = Integer.parseInt(sCount);

            if (condition.equals(SourceBreak.COND_DEPRECATED_NONE)) {
                condition = null;
            }
            else if (condition.equals(SourceBreak.COND_NONE)) {
                condition = null;
            }

            SourceLine line = fileSource.getLine(index);
            // setSourceBreak creates the break, and getBreak fetches that object so the saved
            // state can be applied to it.
            ide.getDebugAPI().setSourceBreak(line);
            SourceBreak brk = ide.getDebugAPI().getBreak(line);
            brk.setEnabled(enabled);
            brk.setCount(count);
            brk.setCondition(condition);
        }
        catch(Throwable e) {}
    }
}
