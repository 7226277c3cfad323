package net.rim.utility.parser;

/**
 * Describes the input token stream.
 */

public class Token {

  /**
   * An integer that describes the kind of this token.
   */
  public int kind;

  /** beginLine and beginColumn describe the position of the first character
    * of this token; endLine and endColumn describe the position of the
    * last character of this token. */
  public int beginLine, beginColumn, endLine, endColumn;

  /**
   * The string image of the token.
   */
  public String image;

  /**
   * A reference to the next token from the input stream, or null if
   * the token manager has not read tokens beyond this one.
   */
  public Token next;

  /**
   * A special token that precedes this token, if any.
   */
  public Token specialToken;

  @Override
public String toString()
  {
     // Returns the image unchanged, so a token without one prints as null.
     return image;
  }

  /**
   * Returns a new Token object.
   */
  public static final Token newToken(int ofKind)
  {
     // Every kind gets a plain Token; the switch has no kind-specific case.
     switch(ofKind)
     {
       default : return new Token();
     }
  }

}
