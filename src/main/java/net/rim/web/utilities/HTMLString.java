package net.rim.web.utilities;

/**
 * Escapes the five characters in SPECIAL_CHAR for HTML output. Null or empty input gives "", and a
 * space becomes "&nbsp;".
 */
public class HTMLString
{
  public static final char[] SPECIAL_CHAR = { '"', '&', '<', '>', ' ' };
  /**
   * Must stay parallel to SPECIAL_CHAR: the entity at index j replaces the character at index j.
   */
  public static final String[] CODES = { "&quot;", "&amp;", "&lt;", "&gt;", "&nbsp;" };

  public static String getHTMLSafeString(String unsafeString)
  {
    if ((unsafeString == null) || (unsafeString.length() == 0))
    {
      return "";
    }
    StringBuffer newString = new StringBuffer();
    for (int i = 0; i < unsafeString.length(); i++)
    {
      char c = unsafeString.charAt(i);
      int j;
      for (j = 0; (j < SPECIAL_CHAR.length) && (c != SPECIAL_CHAR[j]); j++);
      if (j < SPECIAL_CHAR.length)
      {
        newString.append(CODES[j]);
      }
      else
      {
        newString.append(c);
      }
    }
    return newString.toString();
  }
}
