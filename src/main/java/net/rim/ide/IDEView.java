/*
 * Extends Swing's plain-text view with scanners that syntax-coloring subclasses call while
 * drawing. Each takes a char array, a start index and the count of characters left, and returns
 * how many characters the token spans, so the caller can color that run and step past it.
 */
package net.rim.ide;

import java.util.Hashtable;

import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;

class IDEView extends PlainView
{

  protected Segment _buffer, _temp;
  protected Hashtable _keytable;
  protected IDE _ide = IDE.TheIDE;
  protected int _sizeDrawn;


  IDEView(Element anElement)
  {
    super(anElement);
    _buffer = new Segment();
    _temp = new Segment();
  }


  protected int scanEndComment(char[] c, int start, int left)
  {
    char ch;
    int end = start;
    while (left >= 2)
    {
      ch = c[end];
      if (ch == '*')
      {
        if (c[end + 1] == '/')
        {
          return end - start + 2;
        }
      }
      left--;
      end++;
    }
    return end - start + 1;
  }


  /**
   * Stops at the first "-->" but counts only through the two dashes, leaving '>' for the caller:
   * "x-->" from 0 gives 1+2=3.
   */
  protected int scanEndHtmlComment(char[] c, int start, int left)
  {
    char ch;
    int end = start;

    while (left >= 3)
    {
      ch = c[end];
      if (ch == '-')
      {
        if (c[end + 1] == '-')
        {
          if (c[end + 2] == '>')
          {
            return end - start + 2;
          }
        }
      }
      left--;
      end++;
    }
    return end - start + 1;
  }


  protected int scanQuote(char[] c, int start, int left)
  {
    char quoteChar = c[start];
    return scanQuoteTail(quoteChar, c, start, left);
  }


  /**
   * Testing starts at start+1, and the character after each backslash is skipped; the length runs
   * through the matching quote, so "a\"b" (6 chars) from 0 gives 6.
   */
  protected int scanQuoteTail(char quoteChar, char[] c, int start, int left)
  {
    int end = start;
    char ch;
    while (--left > 0)
    {
      ch = c[++end];
      if (ch == '\\')
      {
        if (--left > 0)
        {
          ++end;
          continue;
        }
      }
      else if (ch != quoteChar)
      {
        continue;
      }
      break;
    }
    return end - start + 1;
  }

  class WordInfo
  {
    public String string;
    public int size;


    WordInfo(char[] c, int pos, int start, int end)
    {
      size = end - pos;
      string = new String(c, start, end - start);
    }

  }


  protected WordInfo wordAt(char[] c, int pos)
  {
    if (!Character.isJavaIdentifierPart(c[pos]))
    {
      return null;
    }
    int end = pos + 1;
    while (end < c.length)
    {
      if (Character.isJavaIdentifierPart(c[end]))
        end++;
      else
      {
        break;
      }
    }
    int start = pos;
    while (start > 0)
    {
      if (Character.isJavaIdentifierPart(c[start - 1]))
        start--;
      else
      {
        break;
      }
    }
    return new WordInfo(c, pos, start, end);
  }


  /**
   * Only validates: throws unless s has 1 to 16 characters, each a digit or A-F in either case;
   * nothing is returned.
   */
  protected void parseHexLong(String s) throws NumberFormatException
  {
    int len = s.length();
    if (len < 1 || len > 16)
    {
      throw new NumberFormatException();
    }
    for (int i = 0; i < len; i++)
    {
      char c = s.charAt(i);
      if (!Character.isDigit(c))
      {
        c = Character.toUpperCase(c);
        if (c < 'A' || c > 'F')
        {
          throw (new NumberFormatException());
        }
      }
    }
  }

}
