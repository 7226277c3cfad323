package torbeto.mirrim.html;

/** Character constants for control characters, space, delete, the bullet and the card suit glyphs. */
public interface CharSymbols {
	char NUL    = 0;
	char BACKSPACE  =   8;
	char TAB    =   9;
	char LINE_FEED =  10;
	char ESCAPE = 0x1B;
	/**
	 * DELETE is 127, the last ASCII code, just past the printable range that starts at SPACE.
	 */
	char SPACE = ' ', DELETE = 127;
	char BULLET = (char) 0x2022, SPADE = (char) 0x2660, HEART = (char) 0x2661,
			DIAMOND = (char) 0x2662, CLUB = (char) 0x2663,
			WHITE_SPADE = (char) 0x2664, WHITE_HEART = (char) 0x2665,
			WHITE_DIAMOND = (char) 0x2666, WHITE_CLUB = (char) 0x2667;
}
