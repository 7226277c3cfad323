/*
 * Named character constants: ASCII control codes and the space, then the Unicode bullet and the
 * black and white card-suit symbols.
 */
package torbeto.mirrim.mirrimhtml;

public abstract interface CharCodes
{
  /**
   * The octal escapes give code 0 here, 27 for ESCAPE and 127 for DELETE.
   */
  public static final char NUL = '\000';
  public static final char BACKSPACE = '\b';
  public static final char TAB = '\t';
  public static final char LINE_FEED = '\n';
  public static final char ESCAPE = '\033';
  public static final char SPACE = ' ';
  public static final char DELETE = '\177';
  
  public static final char BULLET = '•';
  public static final char BLACK_SPADE = '♠';
  public static final char WHITE_HEART = '♡';
  public static final char WHITE_DIAMOND = '♢';
  public static final char BLACK_CLUB = '♣';
  public static final char WHITE_SPADE = '♤';
  public static final char BLACK_HEART = '♥';
  public static final char BLACK_DIAMOND = '♦';
  public static final char WHITE_CLUB = '♧';
}
