/*
 * Holds named character constants and two lookups on operator characters: isTokenChar accepts only
 * '=' and lowercase ASCII letters, and charToCode maps a character to an integer instruction code
 * through a switch. The constants serve as case labels in that switch, where a symbol and one or
 * two letters often share a single code.
 */
package net.rim.ippp.script;

public class TokenCodes {

    /**
     * Uppercase letters used as case labels in charToCode; isTokenChar returns false for every one
     * of them.
     */
    public static final char CHAR_UPPER_P = 'P';
    public static final char CHAR_UPPER_M = 'M';
    public static final char CHAR_UPPER_A = 'A';
    public static final char CHAR_UPPER_U = 'U';
    public static final char CHAR_UPPER_D = 'D';
    public static final char CHAR_UPPER_L = 'L';
    public static final char CHAR_UPPER_R = 'R';
    public static final char CHAR_UPPER_S = 'S';
    public static final char CHAR_UPPER_E = 'E';
    public static final char CHAR_UPPER_N = 'N';
    public static final char CHAR_UPPER_G = 'G';
    public static final char CHAR_UPPER_B = 'B';

    public static final char CHAR_LOWER_P = 'p';
    public static final char CHAR_LOWER_M = 'm';
    public static final char CHAR_LOWER_T = 't';
    public static final char CHAR_LOWER_D = 'd';
    public static final char CHAR_LOWER_I = 'i';
    public static final char CHAR_LOWER_Z = 'z';
    public static final char CHAR_LOWER_A = 'a';
    public static final char CHAR_LOWER_U = 'u';
    public static final char CHAR_LOWER_X = 'x';
    public static final char CHAR_LOWER_L = 'l';
    public static final char CHAR_LOWER_R = 'r';
    public static final char CHAR_LOWER_S = 's';


	/**
	 * Takes an int, so values such as -1 simply give false; only '=' and 'a' through 'z' pass.
	 */
	public static boolean isTokenChar(int ch) {
		return (ch == '=' || (ch >= 'a' && ch <= 'z')) ;
	}

	// Maps an operator character to its instruction code; 63 if none
	public static int charToCode(int ch) {
        // Pairs of characters share a result: '%' and 'z' both give 37, '*' and 't' both give 34.
        // Because the input is an int, anything not listed, such as 'Q' or -1, falls through to
        // the default.
        switch (ch) {
            case '!' :
                return 51;
            case '%' :
            case CHAR_LOWER_Z :
                return 37;
            case '&' :
            case CHAR_LOWER_A :
                return 38;
            case '*' :
            case CHAR_LOWER_T :
                return 34;
            case '+' :
                return 32;
            case '-' :
                return 33;
            case '/' :
            case CHAR_LOWER_D :
                return 35;
            case '<' :
                return 47;
            case '>' :
                return 49;
            case CHAR_UPPER_B :
                return 46;
            case CHAR_UPPER_D :
            case CHAR_LOWER_I :
                return 36;
            case CHAR_UPPER_E :
                return 45;
            case CHAR_UPPER_G :
                return 48;
            case CHAR_UPPER_L :
            case CHAR_LOWER_L :
                return 42;
            case CHAR_UPPER_M :
            	return 17;
            case CHAR_UPPER_N :
                return 50;
            case CHAR_UPPER_P :
            	return 16;
            case CHAR_UPPER_R :
            case CHAR_LOWER_R :
                return 43;
            case CHAR_UPPER_S :
            case CHAR_LOWER_S :
                return 44;
            case '^' :
            case CHAR_LOWER_X :
                return 40;
            case CHAR_LOWER_U :
            case '|' :
                return 39;
            case '~' :
                return 41;
            default :
                return 63;
        }
    }


}
