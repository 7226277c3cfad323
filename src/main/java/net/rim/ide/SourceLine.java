package net.rim.ide;

import java.util.Vector;

import net.rim.tools.compiler.debug.DebugMethod;

/**
 * A line of source
 */
class SourceLine
{
    /**
     * The text of the line
     */
    private String _line;
    /**
     * The method the line belongs to
     */
    private DebugMethod _method;
    /**
     * The address associated with the line
     */
    private DebugAddress _where;
    /**
     * The addresses associated with the line
     */
    private Vector __alternateLocations;
    /**
     * The file source that this line belongs to
     */
    private FileSource _file;
    /**
     * The source break set at this line (if any);
     */
    private SourceBreak _sourceBreak;
    /**
     * Used to track how many source lines exist and record if they get destroyed
     */
    private static ObjectCounter _objectCounter = new ObjectCounter("SourceLine");

    /**
     * Used to track how many source lines exist and record if they get destroyed
     */
    public void finalize() throws Throwable
    {
        // Decrements the class-wide live count that the constructor raised, so the counter tracks
        // instances not yet collected.
        _objectCounter.count(-1);
        super.finalize();
    }

    /**
     * Constructor
     */
    SourceLine(FileSource source, String line)
    {
        _objectCounter.count(1);

        _file = source;
        _line = line;

        _method = null;
        _where = null;
        __alternateLocations = null;
    }

    /**
     * Get the text of the line
     */
    String getLine()
    {
        return _line;
    }

    /**
     * Set the text of the line
     */
    void setLine(String line)
    {
        _line = line;
    }

    /**
     * Get the method that contains the line
     */
    DebugMethod getMethod()
    {
        return _method;
    }

    /**
     * Get the number of locations associated with the line
     */
    int getNumLocations()
    {
        // No primary address gives 0, a primary alone gives 1, and alternates add to that; a
        // primary with two alternates gives 3.
        return __alternateLocations == null ? (_where == null ? 0 : 1) : __alternateLocations.size() + 1;
    }

    /**
     * Get a location associated with a source line
     */
    DebugAddress getLocation(int i)
    {
        // Index 0 is the primary address and index i maps to alternate i-1; indexes past the end
        // give null rather than throwing.
        if (i == 0)
            return _where;

        if (__alternateLocations == null)
        {
            return null;
        }

        i--;
        if (i >= __alternateLocations.size())
        {
            return null;
        }

        return (DebugAddress)__alternateLocations.elementAt(i);
    }

    /**
     * Set a location associated with a source line
     */
    void setLocation(DebugMethod method, DebugAddress where)
    {
        // The first call owns the line and fixes its method and primary address. Later calls keep
        // that method and record only addresses that differ from the primary and from every
        // alternate, so duplicates are ignored. Once a method is set, where must not be null.
        if (_method == null)
        {
            _method = method;
            _where = where;
        }
        else if (where.equals(_where) == false)
        {
            if (__alternateLocations == null)
            {
                __alternateLocations = new Vector();
            }

            if (__alternateLocations.contains(where) == false)
            {
                __alternateLocations.addElement(where);
            }
        }
    }

    /**
     * Remove a location associated with a source line
     */
    void unSetLocation()
    {
        // Also drops the source break, so a line whose locations are cleared no longer reports a
        // break.
        _where = null;
        __alternateLocations = null;
        _method = null;
        _sourceBreak = null;
    }

    /**
     * Define the String version of a source line
     */
    public String toString()
    {
        return _line;
    }

    /**
     * Get the source break associated with the line
     */
    SourceBreak getSourceBreak()
    {
        return _sourceBreak;
    }

    /**
     * Set the source break associated with the line
     */
    void setSourceBreak(SourceBreak brk)
    {
        _sourceBreak = brk;
    }

    /**
     * Clear the source break associated with the line
     */
    void clearSourceBreak()
    {
        _sourceBreak = null;
    }

    /**
     * Does the line have a source break set
     */
    boolean hasSourceBreak()
    {
        return _sourceBreak != null;
    }

    /**
     * Get the current index within the file of the line
     */
    int getIndex()
    {
        // Searched on every call, so the result follows insertions and deletions in the file. The
        // cost is linear in the number of lines.
        return _file.getLines().indexOf(this);
    }

    /**
     * Set the source file that a source line belongs to
     */
    void setFile(FileSource file)
    {
        _file = file;
    }

    /**
     * Get the source file that a source line belongs to
     */
    FileSource getFileSource()
    {
        return _file;
    }
}
