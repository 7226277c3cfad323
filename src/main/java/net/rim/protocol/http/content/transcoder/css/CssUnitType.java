/*
 * Thirteen short constants, TYPE_0 to TYPE_12, each equal to the number in its name.
 */
package net.rim.protocol.http.content.transcoder.css;

/**
 * Being short, the values can be stored in short fields without a cast.
 */
public interface CssUnitType {
    public static final short TYPE_0 = 0;
    public static final short TYPE_1 = 1; 
    public static final short TYPE_2 = 2;
    public static final short TYPE_3 = 3;
    public static final short TYPE_4 = 4;
    public static final short TYPE_5 = 5;
    public static final short TYPE_6 = 6; 
    public static final short TYPE_7 = 7;
    public static final short TYPE_8 = 8;
    public static final short TYPE_9 = 9;
    public static final short TYPE_10 = 10;
    public static final short TYPE_11 = 11;
    public static final short TYPE_12 = 12;
    
	
}
