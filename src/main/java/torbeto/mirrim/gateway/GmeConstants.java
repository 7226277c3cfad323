/*
 * Integer codes shared by implementing classes, in two groups, flags and codes. As interface
 * fields they are implicitly public static final compile-time constants, so dependent classes copy
 * the values in and must be recompiled when one changes.
 */
package torbeto.mirrim.gateway;

/**
 * The constants related to the GME handler.
 * 
 */
public interface GmeConstants {

	// Flag Constants
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int FLAG_THREE = 3;
	/**
	 * SmpOutputStream passes FLAG_32 to every GME packet it builds.
	 */
	public static final int FLAG_32 = 32;
	public static final int FLAG_NONE = 0;
	public static final int FLAG_64 = 64;
	public static final int FLAG_128 = 128;
	/**
	 * 192 is 64 + 128, so it has exactly the bits of FLAG_64 and FLAG_128 set.
	 */
	public static final int FLAG_192 = 192;

	// Code Constants
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final int CODE_TEN = 10;
	public static final int CODE_THREE = 3;
	public static final int CODE_FOUR = 4;
	public static final int CODE_FIVE = 5;
	public static final int CODE_SIX = 6;
	public static final int CODE_SIXTEEN = 16;
	public static final int CODE_SEVENTEEN = 17;
	public static final int CODE_TWELVE = 12;
	public static final int CODE_NINETEEN = 19;
	public static final int CODE_TWENTY = 20;
	public static final int CODE_TWENTY_TWO = 22;	
	public static final int CODE_TWENTY_THREE = 23;	
	public static final int CODE_TWENTY_FOUR = 24;	
	public static final int CODE_THIRTY = 30;
	
}
