/*
 * A growable char array used as a string builder. It also records whether any char above 255 was
 * added and can normalize whitespace. append(char) and the array appends copy chars as given,
 * while appendChar collapses runs of spaces and line breaks. With collapseWhitespace set, a line
 * break is held back in pendingNewline and written only when a later char is appended, so a
 * trailing break never lands. Callers can read and change the backing array directly through
 * getChars, charAt, setCharAt and setLength.
 */
package net.rim.ippp.html.parser;

public final class TextBuffer
{
  /**
   * Only indexes below length hold content. trimToSize and trimLeadingWhitespace replace this
   * array with a new one.
   */
  private char[]  chars;
  private int     length;
  private boolean wide;
  /**
   * A line break deferred by appendChar. Any later append writes it first while collapseWhitespace
   * is set, and clear drops it.
   */
  private boolean pendingNewline;
  private boolean collapseWhitespace = true;
  private boolean replaceObjectChar;
  
  public TextBuffer()
  {
    chars = new char[50];
  }
  
  public void setReplaceObjectChar(boolean replace)
  {
    replaceObjectChar = replace;
  }
  
  public int getLength()
  {
    return length;
  }
  
  public void setLength(int newLength)
  {
    // There is no bounds check and wide stays as it was. EntityDecoder uses this to cut back to
    // the start of an entity.
    length = newLength;
  }
  
  public void clear()
  {
    // Keeps the current capacity.
    length = 0;
    wide = false;
    pendingNewline = false;
  }
  
  public void setCollapseWhitespace(boolean collapse)
  {
    collapseWhitespace = collapse;
  }
  
  public char[] getChars()
  {
    // Returns the live array, not a copy.
    return chars;
  }
  
  public void append(char[] text, boolean hasWide)
  {
    // The wide flag comes from the caller; the text is not scanned for wide chars.
    appendArray(text, text.length, hasWide);
  }
  
  public void append(TextBuffer other)
  {
    // Copies the first length chars of the other buffer and its wide flag, but not its
    // pendingNewline.
    appendArray(other.chars, other.length, other.wide);
  }
  
  /**
   * Appends one char and normalizes whitespace; whitespace into an empty buffer is dropped. With
   * collapseRun set, a trailing whitespace run collapses: for "ab\n  " a space cuts back to
   * "ab\n", and a line break turns the whole run into one '\n'. Without it, each space-like char
   * adds one ' '.
   */
  public void appendChar(char c, boolean collapseRun)
  {
    if ((collapseWhitespace) && (pendingNewline))
    {
      // The deferred break lands before c is examined, so the run scan below counts it as trailing
      // whitespace.
      pendingNewline = false;
      append('\n');
    }
    boolean lineBreak;
    switch (c)
    {
    case '\t': 
    case ' ': 
    case '\u00a0': 
      lineBreak = false;
      break;
    case '\n': 
    case '\f': 
    case '\r': 
      lineBreak = true;
      break;
    default: 
      append(c);
      return;
    }
    if (length == 0) {
      return;
    }
    if (!collapseRun)
    {
      // Without collapseRun, a break replaces one trailing space-like char with '\n', so "ab "
      // gives "ab\n".
      if (!lineBreak) {
        append(' ');
      } else {
        switch (chars[(length - 1)])
        {
        case '\t': 
        case ' ': 
        case '\u00a0': 
          chars[(length - 1)] = '\n';
          break;
        default: 
          if (collapseWhitespace) {
            pendingNewline = true;
          } else {
            append('\n');
          }
          break;
        }
      }
      return;
    }
    // walk back over the trailing whitespace, remembering the earliest line break in it
    int runStart = length;
    int firstBreak = -1;
    scan:
    for (int pos = length - 1; pos >= 0; pos--) {
      switch (chars[pos])
      {
      case ' ': 
      case '\t': 
      case '\u00a0': 
        runStart--;
        break;
      case '\n': 
      case '\f': 
      case '\r': 
        firstBreak = pos;
        
        runStart--;
        break;
      default: 
        break scan;
      }
    }
    if (runStart == length)
    {
      if (!lineBreak) {
        append(' ');
      } else if (collapseWhitespace) {
        pendingNewline = true;
      } else {
        append('\n');
      }
      return;
    }
    if (lineBreak)
    {
      chars[runStart] = '\n';
      
      length = (runStart + 1);
    }
    else
    {
      // With no break in the run, the run's first char is kept whatever it is, so "ab\t " plus a
      // space gives "ab\t".
      length = (firstBreak != -1 ? firstBreak + 1 : runStart + 1);
    }
  }
  
  /**
   * Grows to old capacity + needed + 100: capacity 50, length 45, ensureCapacity(10) gives 160.
   */
  private void ensureCapacity(int needed)
  {
    if (needed > chars.length - length)
    {
      char[] grown = new char[chars.length + needed + 100];
      System.arraycopy(chars, 0, grown, 0, length);
      chars = grown;
    }
  }
  
  private void appendArray(char[] source, int count, boolean hasWide)
  {
    if (hasWide) {
      wide = true;
    }
    // The extra slot leaves room for a deferred '\n' in front of the copied chars.
    ensureCapacity(count + 1);
    if ((collapseWhitespace) && (pendingNewline))
    {
      chars[(length++)] = '\n';
      pendingNewline = false;
    }
    System.arraycopy(source, 0, chars, length, count);
    

    length += count;
  }
  
  public void append(char c)
  {
    if (c > 'ÿ') {
      wide = true;
    }
  // wide has already been set from the original value before the char 65532 is stored as 8203.
  if ((replaceObjectChar) && (c == 65532))
    {
      c = 8203;
    }
    ensureCapacity(10);
    if ((collapseWhitespace) && (pendingNewline))
    {
      chars[(length++)] = '\n';
      pendingNewline = false;
    }
    chars[(length++)] = c;
  }
  
  public char charAt(int index)
  {
    return chars[index];
  }
  
  public void setCharAt(int index, char c)
  {
    chars[index] = c;
  }
  
  @Override
  public String toString()
  {
    return new String(chars, 0, length);
  }
  
  public void trimToSize()
  {
    // Capacity becomes exactly length, so the next append reallocates the array.
    char[] trimmed = new char[length];
    System.arraycopy(chars, 0, trimmed, 0, length);
    chars = trimmed;
  }
  
  public void trimLeadingWhitespace()
  {
    int leading = 0;
    for (int pos = 0; pos < length; pos++) {
      switch (chars[pos])
      {
      case ' ': 
      case '\t': 
      case '\n': 
      case '\f': 
      case '\r': 
        leading++;
        break;
      default: 
        pos = length;
      }
    }
    char[] trimmed = new char[length - leading];
    System.arraycopy(chars, leading, trimmed, 0, trimmed.length);
    chars = trimmed;
    length = trimmed.length;
  }
  
  public boolean hasWideChars()
  {
    return wide;
  }
}
