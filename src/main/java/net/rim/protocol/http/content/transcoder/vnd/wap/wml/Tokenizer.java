/*
 * Splits characters from a reader into tokens, using a per-byte table of character classes that
 * callers set up with the add and remove methods. Delimiters end a token and are pushed back to
 * start the next one; singles become one-character tokens; a run of whitespace becomes one
 * whitespace token; and, when asked, quoted text becomes one token without its quotes. A single
 * pushed-back character carries over between calls to nextToken, and peek and skipComment work on
 * it. Lower-casing goes through a 256-entry map that can be swapped at any time.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;

/** A tokenizing stream. */
public final class Tokenizer
{
  // character classes
  private static final int FLAG_TERMINATOR       = 0x01;
  /**
   * Bit flags combined in charClass; one character can carry several of them.
   */
  private static final int FLAG_SINGLE           = 0x02;
  private static final int WHITESPACE            = 0x04;
  private static final int QUOTE                 = 0x08;
  private static final int FLAG_APOS_QUOTE       = 0x10;

  // character mapping
  private static int[] IDENTITY_MAP = new int[256];
  private static int[] LOWER_MAP = new int[256];
  /**
   * Builds both maps for characters 0–255; characters above 255 are never mapped.
   */
  static
  {
    for( int i = 0; i < 256; i++ )
    {
      IDENTITY_MAP[i] = i;
      LOWER_MAP[i] = Character.toLowerCase( (char)i );
    }
  }

  private InputStreamReader reader;

  /**
   * The character that ended the previous token, read again first by the next call; -1 means there
   * is none.
   */
  private int pushedBack = -1;
  private char[] buffer = new char[32];
  private int[] charMap = IDENTITY_MAP;
  private byte[] charClass = new byte[256];
  private boolean ignoreWhitespace = false;
  /**
   * Whitespace runs are returned as this one string, whatever characters they were made of.
   */
  private String whitespaceToken  = " ";

  /**
   * Creates a new Tokenizer.
   */
  public Tokenizer( InputStreamReader reader )
  {
    this.reader = reader;
  }
  
  /**
   * Returns the pushed-back character, or -1 if there is none.
   */
  public int peek()
  {
    // Lets a caller see the character that ended the last token without using it up.
    return pushedBack;
  }

  /**
   * Adds token delimiters.
   */
  public void addDelimiters( String delims )
  {
    byte[] bytes = delims.getBytes();
    for( int i = 0; i < bytes.length; i++ )
    {
      // The table is indexed by the string's encoded bytes, so only characters that encode to a
      // single byte below 128 fit here.
      charClass[bytes[i]] |= FLAG_TERMINATOR;
    }
  }

  /**
   * Adds tokens single characters.
   */
  public void addSingles( String singles )
  {
    byte[] bytes = singles.getBytes();
    for( int i = 0; i < bytes.length; i++ )
    {
      charClass[bytes[i]] |= FLAG_SINGLE;
    }
  }

  /**
   * Adds quotes whereby tokens are delimited by quotes.
   */
  public void addQuotes( String quotes )
  {
    byte[] bytes = quotes.getBytes();
    for( int i = 0; i < bytes.length; i++ )
    {
      if( bytes[i] == '\"' )
      {
        // Double quotes and every other quote character get separate flags, so a double-quoted
        // token ends only at a double quote, while "'" and any other quote character end each
        // other's tokens.
        charClass[bytes[i]] |= QUOTE;
      }
      else
      {
        charClass[bytes[i]] |= FLAG_APOS_QUOTE;
      }
    }
  }

  /**
   * Removes quotes.
   */
  public void removeQuotes( String quotes )
  {
    byte[] bytes = quotes.getBytes();
    for( int i = 0; i < bytes.length; i++ )
    {
      if( bytes[i] == '\"' )
      {
        charClass[bytes[i]] &= ~QUOTE;
      }
      else
      {
        charClass[bytes[i]] &= ~FLAG_APOS_QUOTE;
      }
    }
  }

  /**
   * Adds whitespace.
   */
  public void addWhitespace( String whitespace )
  {
    byte[] bytes = whitespace.getBytes();
    for( int i = 0; i < bytes.length; i++ )
    {
      // Whitespace also acts as a delimiter, so it ends the token in progress before the
      // whitespace token itself is produced.
      charClass[bytes[i]] |= WHITESPACE | FLAG_TERMINATOR;
    }
    // Taking the first byte means addWhitespace(" \t\n\r") makes " " the whitespace token.
    whitespaceToken = new String( bytes, 0, 1 );
  }

  /**
   * Removes whitespace.
   */
  public void removeWhitespace( String whitespace )
  {
    byte[] bytes = whitespace.getBytes();
    for( int i = 0; i < bytes.length; i++ )
    {
      // Clearing both flags turns these characters into ordinary token characters, unless another
      // flag is still set on them.
      charClass[bytes[i]] &= ~( WHITESPACE | FLAG_TERMINATOR );
    }
  }

  /**
   * Set ignore whitespace.
   */
  public void setIgnoreWhitespace( boolean ignore )
  {
    ignoreWhitespace = ignore;
  }

  /**
   * Set lower case.
   */
  public void setLowerCase( boolean lower )
  {
    // The map applies only to characters read by the main token path; quoted contents and skipped
    // comments keep their case.
    charMap = lower ? LOWER_MAP : IDENTITY_MAP;
  }

  /**
   * Skips comments.
   */
  public void skipComment() throws IOException
  {
    // Scans for two dashes, then any extra dashes, then '>'. In "a--->" the third dash is absorbed
    // by the inner loop before the '>' ends the comment, while "a--b" keeps scanning.
    for( ;; )
    {
      int c = reader.read();
      if( c == -1 )
      {
        throw new EOFException();
      }
      if( (char)c == '-' ) 
      {
        int c2 = reader.read();
        if( c2 == -1 )
        {
          throw new EOFException();
        }
        if( (char)c2 == '-' )
        {
          for( ;; )
          {
            c = reader.read();
            if( c == -1 )
            {
              throw new EOFException();
            }
            if( (char)c != '-' )
            {
              break;
            }
          }
          if( (char)c == '>' )
          {
            // end of comment; clear any pushed-back character
            pushedBack = -1;
            return;
          }
        }
      }
    }
  }

  /**
   * Recognizes the next token.
   */
  public String nextToken( boolean recognize ) throws IOException
  {
    int pos = 0;
    for( ;; )
    {
      int c;
      // A pushed-back character is read before anything new from the reader.
      if( pushedBack >= 0 )
      {
        c = pushedBack;
      }
      else
      {
        c = reader.read();
      }

      if( c == -1 ) throw new EOFException();
      // Characters are mapped before they are classified, so lower-casing also changes which class
      // is looked up.
      if( c < 256 ) c = charMap[c];
      pushedBack = -1;

      try
      {
        buffer[pos] = (char)c;
      }
      catch( ArrayIndexOutOfBoundsException e )
      {
        // The buffer doubles whenever it fills, so tokens have no length limit.
        char[] tmp = new char[buffer.length * 2];
        System.arraycopy( buffer, 0, tmp, 0, buffer.length );
        tmp[pos] = (char)c;
        buffer = tmp;
      }
      pos++;

      // Characters above 255 are classed like 'a', which makes them ordinary token characters
      // unless 'a' has been given a class.
      byte b = ( c < 256 ) ? charClass[c] : charClass['a'];

      if( b == 0 ) continue;

      // A delimiter met after other characters is saved for the next call and left out of this
      // token; as the first character it goes on to the checks below.
      if( ( b & FLAG_TERMINATOR ) != 0 && pos > 1 )
      {
        pushedBack = c;
        pos--;
      }
      else if( ( b & FLAG_SINGLE ) != 0 )
      {
        // single-character token
      }
      else if( ( b & WHITESPACE ) != 0 )
      {
        // Reads past the rest of the whitespace run and keeps the first character after it, or -1
        // at end of input, for the next call.
        do
        {
          c = reader.read();
        }
        while( c > -1 && c < 256 && ( charClass[c] & WHITESPACE ) != 0 );

        pushedBack = c;
        if( ignoreWhitespace )
        {
          // With whitespace ignored, the run is dropped and token reading starts over from the
          // saved character.
          pos = 0;
          continue;
        }

        return whitespaceToken;
      }
      else if( recognize && ( ( b & QUOTE ) != 0 || ( b & FLAG_APOS_QUOTE ) != 0 ) )
      {
        // Quoted token: read until the matching closing quote.
        int mask =  ( ( b & QUOTE ) != 0 ) ? QUOTE : FLAG_APOS_QUOTE;
        // Resetting pos drops the opening quote; a pair of quotes with nothing between them gives
        // an empty token.
        pos = 0;
        do
        {
          c = reader.read();

          if( c == -1 )
          {
            throw new EOFException();
          }
          // line breaks are dropped from quoted tokens
          if( c != '\n' && c != '\r' )
          {
            try
            {
              buffer[pos] = (char)c;
            }
            catch( ArrayIndexOutOfBoundsException e )
            {
              char[] tmp = new char[buffer.length * 2];
              System.arraycopy( buffer, 0, tmp, 0, buffer.length );
              tmp[pos] = (char)c;
              buffer = tmp;
            }
            pos++;
          }
        }
        while( !( c < 256 && ( charClass[c] & mask ) != 0 ) );
        // The loop stores the closing quote before it tests it, so one character is taken off.
        pos--;    // drop the closing quote
      }
      else
      {
        // A character whose flags matched no case above, such as a quote when recognize is false,
        // stays part of the token.
        continue;
      }
      break;
    }
    return new String( buffer, 0, pos );
  }
}
