/*
 * Named char constants for control characters, a bullet and the card-suit symbols used by the HTML
 * transcoding code.
 */
package net.rim.ippp.transcode.html.chars;

public interface SpecialChars {
    /**
     * Special Chars
     */
    public static final char NUL = 0x00;

    /**
     * 0x08 through 0x7F are ASCII control and space codes.
     */
    public static final char BACKSPACE = 0x08;

    public static final char TAB = 0x09;

    public static final char LINE_FEED = 0x0A;

    public static final char ESCAPE = 0x1B;

    public static final char SPACE = 0x20;

    public static final char DELETE = 0x7F;

    public static final char BULLET = '\u2022';

    /**
     * Suits run U+2660 to U+2667, alternating black and white forms.
     */
    public static final char BLACK_SPADE = '\u2660';

    public static final char WHITE_HEART = '\u2661';

    public static final char WHITE_DIAMOND = '\u2662';

    public static final char BLACK_CLUB = '\u2663';

    public static final char WHITE_SPADE = '\u2664';

    public static final char BLACK_HEART = '\u2665';

    public static final char BLACK_DIAMOND = '\u2666';

    public static final char WHITE_CLUB = '\u2667';
}
