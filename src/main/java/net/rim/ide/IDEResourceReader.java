package net.rim.ide;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Reader over a vector of string lines, used to pass resource data to the
 * resource compiler.
 */
class IDEResourceReader extends Reader
{
  /**
   * String lines to read NOTE: Please put in the correct line ending for each line AFTER
   * you add it into the vector. At the time of this creation it was necessary to read in
   * the lines as they appear in the file so that we could accurately reproduce the
   * lines' keys.
   */
  Vector _file = new Vector();
  /**
   * number of lines to process (cycle through). NOTE: there are also checks for the
   * validity of _currentline against _numLines.
   */
  int _numLines = 0;
  /** line at which we are reading. */
  int _currentLine = 0;
  /**
   * this is the column on the reader's current line we are current at. This index does
   * not reset itself through a read.
   */
  int _rowCount = 0;
  /**
   * currently buffered line for reading. Replaced by the next line when _rowCount is
   * out of range for the line.
   */
  String _line = "";
  /** Indicates if the IDEResourceReader is closed. */
  boolean _isClosed = false;

  /**
   * Create resource reader given a vector of lines to read from. Closing the reader
   * clears the lines held. Please ensure that preset lines in _file "MUST" have the
   * proper file separator on the end. This will be needed for proper parsing.
   **/
  IDEResourceReader(Vector file)
  {
    super();
    // With a null vector the empty default is kept, so every read returns -1.
    if (file == null)
    {
      return;
    }
    _file = file;
    // The line count is fixed here; lines added to the vector afterwards are never read.
    _numLines = _file.size();
  }


  /**
   * See Reader class definition
   */
  public void close()
  {
    // This clears the vector the caller passed in, since the reader holds that same object.
    _file.clear();
    _isClosed = true;
  }

  /**
   * See Reader class definition
   * 
   * @param buff Must be at least length <i>len</i> .
   * @param offset Offset into character array.
   * @param length Number of characters to read.
   * @return How many characters were read.
   * @throws IOException If the reader is closed.
   */
  public int read(char[] buff, int offset, int length) throws IOException
  {
    if (_isClosed)
    {
      throw new IOException("IDEResourceReader is closed. Read cannot be called.");
    }

    // An empty source or an out-of-range offset or length reads as end of stream rather than
    // throwing.
    if (_file.size() == 0 || offset > buff.length || length > buff.length || buff == null || buff.length == 0)
      return -1;

    if (length == 0)
    {
      return 0;
    }

    // Read as many characters as we can, across lines, into buff.
    int c = 0;
    int i = offset;
    // don't get more than the length
    try
    {
      // Any exception ends the copy early; the count below still covers the characters already
      // stored.
      for (; i < offset + length; i++)
      {
        c = getNextChar();
        if (c == -1)
        {
          break;
        }
        buff[i] = (char) c;
      }
    }
    // You got what you got then.
    catch (Throwable t)
    {}
    // How many characters did we read in
    c = i - offset;
    // If we read in at least one character, return how many.
    if (c > 0)
    {
      return c;
    }
    else
    {
      // No more characters to read in
      return -1;
    }
  }


  /**
   * See Reader class definition
   * 
   * @return is this resource reader ready to read in data?
   */
  public boolean ready()
  {
    // Depends only on the vector having lines, so this stays true after every line has been read.
    return (_file.size() > 0);
  }


  // ************************
  // ********** Private Methods **********
  /**
   * Get the next line from the List of lines provided.
   * 
   * @return <code>String</code> representing the next line, or null at the end.
   */
  private String getNextLine()
  {
    // Are we at the current end of lines ?
    String line = null;
    // Entries are read by index in vector order, up to the count taken at construction.
    if (_currentLine >= _numLines)
    {
      return null;
    }
    line = (String) _file.elementAt(_currentLine);
    _currentLine++;
    return line;
  }


  /**
   * Get the next char in the file, moving on to the next line when the current one
   * is used up.
   * 
   * @return returns the next char, -1 if we should abort.
   */
  private int getNextChar()
  {
    // If we have not collected an old line, or it is not yet valid.
    int length = 0;
    // A null entry in the vector reads as end of data at that point; the next call moves on to the
    // line after it.
    if (_line == null || _line.length() == 0 || _rowCount >= _line.length())
    {
      _line = getNextLine();
      _rowCount = 0;
      if (_line == null)
      {
        return -1;
      }

      if (_line.length() == 0)
      {
        // Empty lines are skipped by recursion, one call per consecutive empty line.
        return getNextChar();
      }
    }

    char c = _line.charAt(_rowCount);
    _rowCount++;
    return (int) c;
  }

}
