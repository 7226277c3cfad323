/*
 * Character-to-code table: toOpcode maps punctuation and letters to byte values, and several
 * lowercase letters share a value with a punctuation symbol, for example 'a' and '&' both give
 * 0x26. isEncodedChar accepts '=' or any lowercase letter, which is more than toOpcode lists. A
 * character can therefore pass isEncodedChar and still fall to the default 0x3f, for example 'b'.
 */
package net.rim.protocol.http.content.transcoder.wmls;

public class WmlScriptEncoding {
	
	public static final char UPPER_P = 'P';
	public static final char UPPER_M = 'M';
	public static final char UPPER_A = 'A';
	public static final char UPPER_U = 'U';
	public static final char UPPER_D = 'D';
	public static final char UPPER_L = 'L';
	public static final char UPPER_R = 'R';
	public static final char UPPER_S = 'S';
	public static final char UPPER_E = 'E';
	public static final char UPPER_N = 'N';
	public static final char UPPER_G = 'G';
	public static final char UPPER_B = 'B';
	
	public static final char lower_p = 'p';
	public static final char lower_m = 'm';
	public static final char lower_t = 't';
	public static final char lower_d = 'd';
	public static final char lower_i = 'i';
	public static final char lower_z = 'z';
	public static final char lower_a = 'a';
	public static final char lower_u = 'u';
	public static final char lower_x = 'x';
	public static final char lower_l = 'l';
	public static final char lower_r = 'r';
	public static final char lower_s = 's';
	
	
	/**
	* Returns true if the given character is an equals sign
	* or a lowercase letter.
	*/
	public static boolean isEncodedChar(int ch) {
		// The range test is on character codes, so only the ASCII letters 'a' through 'z' qualify.
		// '=' passes here but has no case in toOpcode.
		return ch == '=' || (ch >= 'a' && ch <= 'z');
	}
	
	public static int toOpcode(int ch) {
		switch (ch) {
		case '!' : return 0x33;
		case '%' : case 'z' : return 0x25;
		case '&' : case 'a' : return 0x26;
		case '*' : case 't' : return 0x22;
		case '+' : return 0x20;
		case '-' : return 0x21;
		case '/' : case 'd' : return 0x23;
		case '<' : return 0x2f;
		case '>' : return 0x31;
		case 'B' : return 0x2e;
		case 'D' : case 'i' : return 0x24;
		case 'E' : return 0x2d;
		case 'G' : return 0x30;
		case 'L' : case 'l' : return 0x2a;
		case 'M' : return 0x11;
		case 'N' : return 0x32;
		case 'P' : return 0x10;
		case 'R' : case 'r' : return 0x2b;
		case 'S' : case 's' : return 0x2c;
		case '^' : case 'x' : return 0x28;
		case 'u' : case '|' : return 0x27;
		case '~' : return 0x29;
		// Any character not listed falls through to 0x3f, including '=' and uppercase letters such
		// as 'A'.
		default : return 0x3f;
		} 
	}
}
