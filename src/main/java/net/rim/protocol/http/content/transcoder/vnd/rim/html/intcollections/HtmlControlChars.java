/*
 * Holds named char constants for several ASCII control characters, space, a bullet and eight
 * card-suit symbols; as interface fields they are implicitly public, static and final.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html.intcollections;

/**
 * <p>Static fields representing the value of common control characters.</p>
 */
public interface HtmlControlChars {

  char NUL = 0x00;
  char BACKSPACE = 0x08;
  char TAB = 0x09;
  char LINE_FEED = 0x0a;
  char ESCAPE = 0x1b;
  char SPACE = 0x20;
  char DELETE = 0x7f;

  char BULLET = 0x2022;

  /**
   * The eight suit constants occupy consecutive code points, 0x2660 through 0x2667.
   */
  char BLACK_SPADE_SUIT = 	(char) 0x2660;
  char WHITE_HEART_SUIT = 	(char) 0x2661;
  char WHITE_DIAMOND_SUIT = (char) 0x2662;
  char BLACK_CLUB_SUIT = 	(char) 0x2663;
  char WHITE_SPADE_SUIT = 	(char) 0x2664;
  char BLACK_HEART_SUIT = 	(char) 0x2665;
  char BLACK_DIAMOND_SUIT = (char) 0x2666;
  char WHITE_CLUB_SUIT = 	(char) 0x2667;

}
