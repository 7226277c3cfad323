package net.rim.ide;

import java.io.Reader;
import java.util.Vector;

/**
 * A reader based on a vector of strings
 */
class StringVectorReader extends Reader
{
    /**
     * The vector of strings
     */
    private Vector _v;
    /**
     * The current string being read
     */
    private String _current;
    /**
     * The current index in the vector of the current string
     */
    private int _vectorIndex;
    /**
     * The current index in the current string
     */
    private int _stringIndex;

    /**
     * StringVectorReader constructor
     */
    StringVectorReader(Vector v)
    {
        _v = v;
        // Loads the first string up front. An empty vector leaves _current null, so the first read
        // returns -1.
        if (_v.size() >= 1)
        {
            _current = _v.elementAt(_vectorIndex++).toString();
        }
    }

    /**
     * Close the stream
     */
    public void close()
    {
    }

    /**
     * Read a char
     */
    public int read()
    {
        // A newline goes between strings but not after the last one, so {"ab","c"} reads a, b,
        // '\n', c, then -1. Elements are read through toString.
        if (_current == null || _stringIndex == _current.length())
        {
            if (_vectorIndex >= _v.size())
            {
                return -1;
            }

            _current = _v.elementAt(_vectorIndex++).toString();
            _stringIndex = 0;
            return (int)'\n';
        }

        return (int)_current.charAt(_stringIndex++);
    }

    /**
     * Read a set of chars; unimplemented
     */
    public int read(char[] cbuf, int off, int len)
    {
        Util.errorExit();
        return -1;
    }
}
