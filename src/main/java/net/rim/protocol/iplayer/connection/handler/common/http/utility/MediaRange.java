package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.util.StringTokenizer;

/**
 * Contains media range definition, e.g. main-type/sub-type
 */
public class MediaRange
{
  /**
   * Compared ignoring case by equals and covers. A part missing from the parsed text becomes "*".
   */
  private String mediaMainType;

  private String mediaSubType;

  /**
   * constructor
   */
  public MediaRange()
  {
    super();
    //defaults MediaRange to */*
    mediaMainType = "*";
    mediaSubType = "*";
  }

  /**
   * constructor
   * 
   * @param mediaRange String the media range object must match e.g. image/jpeg or image/*
   */
  public MediaRange(String mediaRange)
  {
    super();
    //parse mediaRange in order to set the media instance variables
    parse(mediaRange);
  }

  /**
   * appends media range to a StringBuffer
   * 
   * @param sb StringBuffer buffer to append tp
   * @return the buffer with the appended media range
   */
  public StringBuffer append(StringBuffer sb)
  {
    sb.append(this.mediaMainType)
      .append('/')
      .append(this.mediaSubType);
    return sb;
  }

  /**
   *   Covers wildcards - If the value in this media range has a wildcard network media type then any
   * string in a's network media type is possible. If the value in this media range has a wildcard
   * media subtype then any string in a's media subtype is possible.
   * 
   * @param a
   *          MediaRange
   * @return boolean
   */
  public boolean covers(MediaRange a)
  {
    // return true of identical, otherwise proceed
    if (this.equals(a))
    {
      return true;
    }

    //check to see if the main types are identical
    if (this.mediaMainType.equalsIgnoreCase(a.getMediaMainType()))
    {
      // since the media main type are the same and the subtype is different
      // the only option for covers to return true is for this subtype to be star
      return ("*".equals(this.mediaSubType));
    }
    else if ("*".equals(this.mediaMainType))
    {
      // check to see if this subtype is also * - covers always return true 
      if ("*".equals(this.mediaSubType))
      {
        return true;
      }
      // cover returns true if the media sub-type are equal
      return this.mediaSubType.equalsIgnoreCase(a.getMediaSubType());
    }

    // main types differ and this main type is not a wildcard
    return false;
  }
  
  /**
   * compare two media ranges
   * 
   * @param a The other media range to compare
   * @return true if equal, false otherwise
   */
  public boolean equals(Object a)
  {
    // Both parts must match ignoring case, so text/HTML equals TEXT/html.
    if (a instanceof MediaRange)
    {
      MediaRange mr = (MediaRange) a;
      if (this.mediaMainType.equalsIgnoreCase(mr.getMediaMainType()) && 
          this.mediaSubType.equalsIgnoreCase(mr.getMediaSubType()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return media main type e.g. application
   */
  public String getMediaMainType()
  {
    return mediaMainType;
  }

  /**
   * @return media sub type e.g. xml, jpeg, bmp
   */
  public String getMediaSubType()
  {
    return mediaSubType;
  }

  /**
   * @return the hashcode of this object that consists of a sum of the hashcodes of each of the
   *         elements of this object
   */
  public int hashCode()
  {
    return foldedHash(this.mediaMainType) + foldedHash(this.mediaSubType);
  }

  /**
   * @return a hash of the text that ignores case, as equals does
   */
  private static int foldedHash(String text)
  {
    int hash = 0;
    for (int i = 0; i < text.length(); i++)
    {
      hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(text.charAt(i)));
    }
    return hash;
  }

  /**
   * parse the given media range, parse the media main type (left from the '/'), and the sub type (right from the '/'). stripp out media extensions if exist.
   * 
   * @param mediaRange The Media range to break and parse
   */
  public void parse(String mediaRange)
  {
    // Only the text before the first ';' is used and parameters are dropped. Whitespace is not
    // trimmed, so "text/html " keeps the trailing space in the sub-type.
    StringTokenizer mediaRangeTokenizer = new StringTokenizer(mediaRange, ";");
    String mediaType = mediaRange;
    if (mediaRangeTokenizer.hasMoreTokens())
    {
      mediaType = mediaRangeTokenizer.nextToken();
    }
        
    // Now go over the media range type. e.g. application/xml
    StringTokenizer mediaRangetokenizer = new StringTokenizer(mediaType, "/");

    // get main type
    this.mediaMainType = (mediaRangetokenizer.hasMoreTokens() ? mediaRangetokenizer.nextToken() : "*");

    // get sub type
    this.mediaSubType = (mediaRangetokenizer.hasMoreTokens() ? mediaRangetokenizer.nextToken() : "*");
  }

  /**
   * @param string
   *          media main type
   */
  public void setMediaMainType(String string)
  {
    mediaMainType = string;
  }

  /**
   * @param string
   *          media sub-type
   */
  public void setMediaSubType(String string)
  {
    mediaSubType = string;
  }

  /**
   * @return string of this media range e.g. image/jpeg
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    append(sb);
    return sb.toString();
  }
}
