package net.rim.ippp.html.parser;

/**
 * Growable char buffer that records whether any char above 0xFF was added (wide) and can hold back
 * a newline until the next append. Only the first getLength chars of getChars are content.
 */
public final class TextBuffer
{
  private char[]  chars;
  private int     length;
  private boolean wide;
  private boolean pendingNewline;
  private boolean collapseWhitespace = true;
  private boolean replaceObjectChar;
  
  public TextBuffer()
  {
    chars = new char[50];
  }
  
  public void setReplaceObjectChar(boolean paramBoolean)
  {
    replaceObjectChar = paramBoolean;
  }
  
  public int getLength()
  {
    return length;
  }
  
  /**
   * Used to cut content back; chars past the new length are not cleared.
   */
  public void setLength(int paramInt)
  {
    length = paramInt;
  }
  
  public void clear()
  {
    length = 0;
    wide = false;
    pendingNewline = false;
  }
  
  public void setCollapseWhitespace(boolean paramBoolean)
  {
    collapseWhitespace = paramBoolean;
  }
  
  public char[] getChars()
  {
    return chars;
  }
  
  public void append(char[] paramArrayOfChar, boolean paramBoolean)
  {
    appendArray(paramArrayOfChar, paramArrayOfChar.length, paramBoolean);
  }
  
  public void append(TextBuffer paramTextBuffer)
  {
    appendArray(paramTextBuffer.chars, paramTextBuffer.length, paramTextBuffer.wide);
  }
  
  /**
   * Appends one char and normalizes whitespace; whitespace into an empty buffer is dropped. With
   * paramBoolean set, a trailing whitespace run collapses: for "ab\n  " a space cuts back to
   * "ab\n", and a line break turns the whole run into one '\n'. Without it, each space-like char
   * adds one ' '.
   */
  public void appendChar(char paramChar, boolean paramBoolean)
  {
    if ((collapseWhitespace) && (pendingNewline))
    {
      pendingNewline = false;
      append('\n');
    }
    boolean bool;
    switch (paramChar)
    {
    case '\t': 
    case ' ': 
    case '\u00a0': 
      bool = false;
      break;
    case '\n': 
    case '\f': 
    case '\r': 
      bool = true;
      break;
    default: 
      append(paramChar);
      return;
    }
    if (length == 0) {
      return;
    }
    if (!paramBoolean)
    {
      if (!bool) {
        append(' ');
      } else {
        // A line break after a space, tab or no-break space overwrites that char instead of adding
        // one.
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
    int i = length;
    int j = -1;
    scan:
    for (int k = length - 1; k >= 0; k--) {
      switch (chars[k])
      {
      case ' ': 
      case '\t': 
      case '\u00a0': 
        i--;
        break;
      case '\n': 
      case '\f': 
      case '\r': 
        j = k;
        
        i--;
        break;
      default: 
        break scan;
      }
    }
    if (i == length)
    {
      if (!bool) {
        append(' ');
      } else if (collapseWhitespace) {
        pendingNewline = true;
      } else {
        append('\n');
      }
      return;
    }
    if (bool)
    {
      chars[i] = '\n';
      
      length = (i + 1);
    }
    else
    {
      // Keeps the run up to its earliest break, or else only its first char unchanged: "ab \t"
      // plus ' ' gives "ab ".
      length = (j != -1 ? j + 1 : i + 1);
    }
  }
  
  /**
   * Grows to old capacity + paramInt + 100: capacity 50, length 45, ensureCapacity(10) gives 160.
   */
  private void ensureCapacity(int paramInt)
  {
    if (paramInt > chars.length - length)
    {
      char[] arrayOfChar = new char[chars.length + paramInt + 100];
      System.arraycopy(chars, 0, arrayOfChar, 0, length);
      chars = arrayOfChar;
    }
  }
  
  private void appendArray(char[] paramArrayOfChar, int paramInt, boolean paramBoolean)
  {
    if (paramBoolean) {
      wide = true;
    }
    // The extra slot is for a pending newline.
    ensureCapacity(paramInt + 1);
    if ((collapseWhitespace) && (pendingNewline))
    {
      chars[(length++)] = '\n';
      pendingNewline = false;
    }
    System.arraycopy(paramArrayOfChar, 0, chars, length, paramInt);
    

    length += paramInt;
  }
  
  public void append(char paramChar)
  {
    if (paramChar > 'ÿ') {
      wide = true;
    }
  // Only this single-char append swaps U+FFFC for U+200B; array appends copy as given.
  if ((replaceObjectChar) && (paramChar == 65532))
    {
      paramChar = 8203;
    }
    // Ten slots cover the char plus a pending newline.
    ensureCapacity(10);
    if ((collapseWhitespace) && (pendingNewline))
    {
      chars[(length++)] = '\n';
      pendingNewline = false;
    }
    chars[(length++)] = paramChar;
  }
  
  public char charAt(int paramInt)
  {
    return chars[paramInt];
  }
  
  public void setCharAt(int paramInt, char paramChar)
  {
    chars[paramInt] = paramChar;
  }
  
  @Override
  public String toString()
  {
    return new String(chars, 0, length);
  }
  
  /**
   * Capacity equals length afterwards, so the next append reallocates.
   */
  public void trimToSize()
  {
    char[] arrayOfChar = new char[length];
    System.arraycopy(chars, 0, arrayOfChar, 0, length);
    chars = arrayOfChar;
  }
  
  /**
   * Drops leading space, tab, LF, FF and CR but not U+00A0, always reallocates to exact size, and
   * leaves wide as it was.
   */
  public void trimLeadingWhitespace()
  {
    int i = 0;
    for (int j = 0; j < length; j++) {
      switch (chars[j])
      {
      case ' ': 
      case '\t': 
      case '\n': 
      case '\f': 
      case '\r': 
        i++;
        break;
      default: 
        j = length;
      }
    }
    char[] arrayOfChar = new char[length - i];
    System.arraycopy(chars, i, arrayOfChar, 0, arrayOfChar.length);
    chars = arrayOfChar;
    length = arrayOfChar.length;
  }
  
  public boolean hasWideChars()
  {
    return wide;
  }
}
