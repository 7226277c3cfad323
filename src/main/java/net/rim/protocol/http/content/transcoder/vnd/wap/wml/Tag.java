/*
 * Turns the token stream of a Tokenizer into one node of a WML document: a start or end tag with
 * its attributes, a declaration, a comment or a text node. The token-reading constructor runs a
 * state machine that stops at the first '>' token or empty token, and for CDATA it reads on to the
 * closing "]]" and '>'. It changes the shared Tokenizer's settings along the way, switching
 * lower-casing off for declarations and turning whitespace into ordinary characters inside CDATA,
 * so whoever calls it sees those changes afterwards. The second constructor builds a text node
 * directly from a string.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/** A Tag */
public class Tag
{
  // tagName, may be TEXT_TYPE
  // for text node
  private String tagName;
  /**
   * Maps attribute names to values; stays null until the first attribute name or DOCTYPE token is
   * read. An attribute written without a value, such as "noresize", is stored with its own name as
   * the value.
   */
  private HashMap attributes;
  private String text; // for text node
  private boolean endTag;
  private boolean selfClosing;
  /**
   * Set only when the node came from a CDATA section.
   */
  private boolean cdata = false;

  /**
   * isTextTag compares by reference to this constant, so an element that is literally named "text"
   * in the markup is not treated as a text node.
   */
  final private static String TEXT_TYPE = "text";
  final private static String DOCTYPE_KEY = "DOCTYPE";
  final private static String DOCTYPE_LOWER = "!doctype";
  final private static String DASHES = "--";
  final private static String COMMENT_START = "!--";
  final private static String CDATA_START = "[CDATA[";
  final private static String CDATA_END = "]]";
  /**
   * Matches from '&' to the next ';', e.g. "&amp;".
   */
  private static Pattern ENTITY_PATTERN = Pattern.compile( "&[^;]+;" );

  /**
   *  Creates a text node.
   */
  public Tag( String text )
  {
    tagName = TEXT_TYPE;
    this.text = text;
  }

  /**
   * Creates a new Tag.
   */
  public Tag( Tokenizer reader ) throws IOException
  {
    // States of the parser; it starts after the '<' has been consumed and ends on '>'.
    final int TAG_START = 1;
    final int DECLARATION_LOOK = 2;
    final int DECLARATION_TAG = 3;
    final int REGULAR_TAG = 4;
    final int ATTRIBUTE_LOOK = 5;
    final int ATTRIBUTE_EQUALS = 6;
    final int ATTRIBUTE_VALUE = 7;
    final int CDATA = 8;

    String attrKey = null;
    int state = TAG_START;

    for( ;; )
    {
      // Passing true makes quoted values arrive as one token with their quotes removed.
      String str = reader.nextToken( true );

      if( str.length() <= 0 )
      {
        // An empty token here comes from an empty quoted value such as name="", which gets stored
        // as "".
        if( state == ATTRIBUTE_VALUE )
        {
          attributes.put( attrKey, "" );
          state = ATTRIBUTE_LOOK;
          continue;
        }
        return; // Empty token.
      }

      char firstChar = str.charAt( 0 );
      if( firstChar == '>' )
      {
        if( state == ATTRIBUTE_EQUALS )
        {
          // A name still waiting for '=' when the tag closes, as in <option selected>, gets its
          // own name as its value.
          attributes.put( attrKey, attrKey );
        }
        return; // End of tag.
      }

      switch( state )
      {
        case TAG_START:
        {
          if( firstChar == '!' )
          {
            // Lower-casing stays off so that "DOCTYPE" is matched exactly and the declaration
            // keeps its case; this constructor does not turn it back on.
            reader.setLowerCase( false );
            state = DECLARATION_LOOK;
          }
          else if( firstChar == '/' )
          {
            endTag = true;
            state = REGULAR_TAG;

          }
          else
          {
            tagName = str;
            state = ATTRIBUTE_LOOK;
          }
          break;
        }
        case DECLARATION_LOOK:
        {
          if( str.equals( DOCTYPE_KEY ) )
          {
            tagName = DOCTYPE_LOWER;
            state = DECLARATION_TAG;
          }
          else if( str.startsWith( DASHES ) )
          {
            tagName = COMMENT_START;
            // The whole comment arrived as one token such as "--x--" and the pushed-back '>' shows
            // it is finished, so there is nothing left to skip.
            if( str.length() > 3 && str.endsWith( DASHES ) && reader.peek() == '>' )
            {
              return;
            }
            // Otherwise the rest of the comment, up to "-->", is read and thrown away.
            reader.skipComment();
            return; // End of comment.
          }
          else if( str.equals( CDATA_START ) )
          {
            tagName = TEXT_TYPE;
            text = "";
            state = CDATA;
            cdata = true;
          }
          else if( str.regionMatches( 0, CDATA_START, 0, CDATA_START.length() ) )
          {
            // CDATA content starts in the same token as the CDATA marker
            tagName = TEXT_TYPE;
            state = CDATA;
            cdata = true;
            // Example: the token "[CDATA[abc]]" gives "abc", and the end is confirmed only if the
            // next token is ">". If that token is anything else it is added to the text and
            // reading goes on.
            if( str.endsWith( CDATA_END ) )
            {
              // 7 is the length of "[CDATA[" and 2 is the length of "]]".
              text = str.substring( 7, str.length() - 2 );
              str = reader.nextToken( false );
              if( str.length() != 1 ) text = text.concat( str );
              else if( str.equals( ">" ) ) return;
              else
              {
                text = text.concat( str );
              }
            }
            else
            {
              text = str.substring( 7 );
            }
          }
          else
          {
            throw new IOException( TranscoderLogger.getResource( "PARSE_ERROR_IN_ELEMENT" ) + state );
          }
          // read the rest of the CDATA section
          if( state == CDATA )
          {
            reader.removeWhitespace( " \t\n\r" );
            for( ;; )
            {
              str = reader.nextToken( false );
              // A token shorter than two characters cannot be "]]", so it is plain content.
              if( str.length() < 2 )
              {
                text = text.concat( str );
              }
              else if( str.length() == 2 )
              {
                if( str.equals( CDATA_END ) )
                {
                  String s0 = str;
                  str = reader.nextToken( false );
                  // The section ends only when "]]" is followed immediately by a '>' token.
                  if( str.equals( ">" ) )
                  {
                    reader.addWhitespace( " \t\n\r" );
                    return;
                  }
                  // not the end of the section; keep both tokens as text
                  text = text.concat( s0 );
                  text = text.concat( str );

                }
                else
                {
                  text = text.concat( str );
                }
              }
              else
              {
                if( str.endsWith( CDATA_END ) )
                {
                  String s0 = str;
                  str = reader.nextToken( false );
                  if( str.equals( ">" ) )
                  {
                    // Drops the trailing "]]" so that only the content before it is kept.
                    str = s0.substring( 0, s0.length() - 2 );
                    text = text.concat( str );
                    reader.addWhitespace( " \t\n\r" );
                    return;
                  }
                  // not the end of the section; keep both tokens as text
                  text = text.concat( s0 );
                  text = text.concat( str );

                }
                else
                {
                  text = text.concat( str );
                }
              }
            }
          }
          break;
        }
        case DECLARATION_TAG:
        {
          if( attributes == null )
          {
            attributes = new HashMap( 4 );
          }
          // Each token of the declaration, such as "wml" or a quoted identifier, is stored as both
          // key and value.
          attributes.put( str, str );
          state = DECLARATION_TAG;
          break;
        }
        case REGULAR_TAG:
        {
          tagName = str;
          state = ATTRIBUTE_LOOK;
          break;
        }
        case ATTRIBUTE_LOOK:
        {
          // A '/' after the name, as in <br/>, marks the tag self-closing and does not start an
          // attribute.
          if( firstChar == '/' )
          {
            selfClosing = true;
            state = ATTRIBUTE_LOOK;
          }
          else
          {
            attrKey = str;
            if( attributes == null )
            {
              attributes = new HashMap( 4 );
            }
            state = ATTRIBUTE_EQUALS;
          }
          break;
        }
        case ATTRIBUTE_EQUALS:
        {
          if( firstChar == '/' )
          {
            selfClosing = true;
            attributes.put( attrKey, attrKey );
            state = ATTRIBUTE_LOOK;
          }
          else if( firstChar == '=' )
          {
            state = ATTRIBUTE_VALUE;
          }
          else
          {
            // A second name before any '=' closes the first one as a value-less attribute.
            attributes.put( attrKey, attrKey );
            attrKey = str;
            state = ATTRIBUTE_EQUALS;
          }
          break;
        }
        case ATTRIBUTE_VALUE:
        {
          if( str.length() > 0 )
          {
            // Replaces each "&...;" sequence in the value with what WmlTokenizer.decodeEntity
            // returns; "a&amp;b" becomes "a", the decoded "&amp;" and "b" joined together.
            Matcher matcher = ENTITY_PATTERN.matcher( str );
            String strDecoded = matcher.replaceAll( "" );
            int andPos = strDecoded.indexOf( '&' );
            matcher.reset();
            StringBuffer strBuf = new StringBuffer();
            for( boolean find = matcher.find(); find; )
            {
              String replacement = WmlTokenizer.decodeEntity( matcher.group() );
              // escape '$' and '\' for appendReplacement
              replacement = Matcher.quoteReplacement( replacement );

              // appendReplacement copies the text between matches and then the replacement into
              // strBuf; appendTail then adds whatever follows the last entity.
              matcher.appendReplacement( strBuf, replacement );
              find = matcher.find();
            }
            matcher.appendTail( strBuf );
            attributes.put( attrKey, strBuf.toString() );
          }
          state = ATTRIBUTE_LOOK;
          break;
        }
      }
    }
  }

  /**
   * Returns an iterator over the attribute names, or null if there are none.
   */
  Iterator attributeNames()
  {
    // HashMap does not keep insertion order, so names come back in no set order.
    return ( attributes == null ) ? null : attributes.keySet().iterator();
  }

  /**
   * Returns the value of the named attribute, or null if there are no attributes.
   */
  public String getAttribute( String name )
  {
    // A value-less attribute returns its own name; an unknown name returns null.
    return ( attributes == null ) ? null : (String)attributes.get( name );
  }

  /**
   * Returns the tag name.
   */
  public String getTagName()
  {
    return tagName;
  }

  /**
   * Returns the text.
   */
  public String getText()
  {
    return text;
  }

  /**
   * Returns true if this tag has at least one attribute.
   */
  public boolean hasAttributes()
  {
    // Reports whether the map has been created, which happens as soon as an attribute name or
    // declaration token is read.
    return attributes != null;
  }

  /**
   * Returns true if this tag is closed by '/'.
   */
  public boolean isSelfClosing()
  {
    return selfClosing;
  }

  /**
   * Returns true if this tag is an end tag.
   */
  public boolean isEndTag()
  {
    return endTag;
  }

  /**
   * Returns true if this is a CDATA tag
   */
  public boolean isCData()
  {
    return cdata;
  }

  /**
   * Returns true if this tag is a text stream.
   */
  public boolean isTextTag()
  {
    return tagName == TEXT_TYPE;
  }

  /**
   * Returns information about this tag.
   */
  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "tag='" ).append( tagName ).append( "', text='" ).append( text ).append( "'" );

    if( attributes != null )
    {
      // The attributes appear in HashMap order, not in the order they had in the source.
      for( Iterator i = attributes.keySet().iterator(); i.hasNext(); )
      {
        String key = (String)i.next();
        buffer.append( ", " ).append( key ).append( "=" ).append( attributes.get( key ) );
      }
    }

    return buffer.toString();
  }
}
