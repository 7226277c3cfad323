/*
 * Shared integer constants for connection handling, plus a 500 millisecond timeout as a long;
 * classes in this package can implement the interface to use these names without qualification.
 */
package net.rim.ippp.jabber.session;

public interface ConnectionCodes {

	public static final int CODE_ZERO = 0;
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final int CODE_THREE = 1;
	public static final int CODE_FOUR = 2;
	public static final int CODE_FIVE = 3;
	public static final int CODE_SIX = 4;
	public static final int CODE_SEVEN = 5;
	public static final int CODE_EIGHT = 6;
	public static final int CODE_NINE = 7;
	public static final int CODE_TEN = 8;
	public static final int CODE_ELEVEN = 9;
	public static final int CODE_TWELVE = 10;

	public static final long TIMEOUT_MILLIS = 500L;
}
