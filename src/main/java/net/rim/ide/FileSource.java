/*
 * Holds a source file's lines as SourceLine objects and links them to the code the debugger knows
 * about. Lines arrive as Strings or SourceLines, through the constructor or through
 * readSourceLines, and every element is made a SourceLine that points at this file, so the casts
 * in getLine and in the loops always hold. partiallyResolveLocations and resolveLocations attach
 * code addresses to lines from a class's debug information, unResolveLocations clears them, and
 * _resolved records which of these states the file is in. Real files are announced to the IDE by
 * canonical path, either at construction or later through resolveLines.
 */
package net.rim.ide;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugLine;
import net.rim.tools.compiler.debug.DebugMethod;

/**
 * A source file in the IDE: its lines (SourceLine objects, which also carry the code addresses
 * and breakpoints of the line), shared by the editor windows, the browser and the debugger.
 */
class FileSource extends IDEFile
{
    private IDE _ide;
    private boolean _resolved;
    private int _currentLine;

    /**
     * @param lines the lines of the file (SourceLines, or Strings that are wrapped here)
     * @param f the file, or null for a file that was not found
     */
    FileSource(IDE ide, Vector lines, File f)
    {
        super(ide, lines, f);
        _ide = ide;
        // Strings are replaced in place by SourceLines, and SourceLines that were read before this
        // object existed are pointed at it.
        for (int i = 0; i < lines.size(); i++)
        {
            Object o = lines.elementAt(i);
            if (o instanceof SourceLine)
                ((SourceLine) o).setFile(this);
            else
                lines.setElementAt(new SourceLine(this, o.toString()), i);
        }
        if (f != null && getIsRealFile())
            ide.notifyFileSourceAdded(Util.getCanonicalFile(f), this);
    }

    /**
     * Reads the lines of a stream as SourceLines of source (which may still be null).
     */
    static void readSourceLines(IDE ide, FileSource source, FileInputStream in, Vector lines) throws IDEError
    {
        // The base class reads plain strings and each one is wrapped here. When source is null the
        // SourceLines have no file yet; the constructor or resolveLines sets it later.
        Vector strings = new Vector();
        IDEFile.readSourceLines(ide, source, in, strings);
        for (int i = 0; i < strings.size(); i++)
            lines.addElement(new SourceLine(source, (String) strings.elementAt(i)));
        if (source != null)
            source.sourceLinesRead(lines);
    }

    void readSourceLines(FileInputStream in, Vector lines) throws IDEError
    {
        readSourceLines(_ide, this, in, lines);
    }

    Vector getAllLines()
    {
        Vector lines = getLines();
        Vector all = new Vector(lines.size());
        for (int i = 0; i < lines.size(); i++)
            all.addElement(lines.elementAt(i).toString());
        return all;
    }

    SourceLine getLine(int i)
    {
        Vector lines = getLines();
        // An index outside the file, such as a debug line past its end, yields null rather than an
        // exception.
        if (i < 0 || i >= lines.size())
            return null;
        return (SourceLine) lines.elementAt(i);
    }

    String getLineString(int i)
    {
        SourceLine line = getLine(i);
        return line == null ? "" : line.getLine();
    }

    /**
     * Takes the file's path after the lines were read for a file found late.
     */
    void resolveLines(String path)
    {
        setFilePath(path);
        Vector lines = getLines();
        for (int i = 0; i < lines.size(); i++)
            ((SourceLine) lines.elementAt(i)).setFile(this);
        _ide.notifyFileSourceAdded(Util.getCanonicalFile(new File(path)), this);
    }

    /**
     * The line the editor's cursor is on, for getWhere().
     */
    void setCurrentLine(int line)
    {
        _currentLine = line;
    }

    /**
     * The code address of the line at the cursor, or null when it has none.
     */
    DebugAddress getWhere()
    {
        SourceLine line = getLine(_currentLine);
        // Only the line's first address, at index 0, is used.
        return line == null ? null : line.getLocation(0);
    }

    /**
     * Gives the lines the code addresses the debug information of cls has for them.
     */
    void partiallyResolveLocations(DebugClassType cls)
    {
        int module = cls.getModuleId();
        for (int m = 0; m < cls.getNumMethods(); m++)
        {
            DebugMethod method = cls.getMethod(m);
            for (int l = 0; l < method.getNumLines(); l++)
            {
                DebugLine dl = method.getLine(l);
                SourceLine line = getLine(dl.getLine() - 1);
                if (line != null)
                    line.setLocation(method, new DebugAddress(module, dl.getOffset()));
            }
        }
    }

    FileSource resolveLocations(DebugClassType cls)
    {
        // Unlike partiallyResolveLocations, this also marks the file resolved, and it returns the
        // same object.
        partiallyResolveLocations(cls);
        _resolved = true;
        return this;
    }

    /**
     * Marks the addresses complete; the breakpoints of the lines stay with them.
     */
    void markResolvedAndPlantSourceBreaks()
    {
        _resolved = true;
    }

    /**
     * Drops the addresses (and with them the breakpoints) of all lines.
     */
    void unResolveLocations()
    {
        Vector lines = getLines();
        for (int i = 0; i < lines.size(); i++)
            ((SourceLine) lines.elementAt(i)).unSetLocation();
        _resolved = false;
    }

    boolean getIsResolved()
    {
        return _resolved;
    }
}
