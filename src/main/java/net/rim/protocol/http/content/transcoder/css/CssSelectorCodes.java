/*
 * Declares fourteen short codes, 0 through 13, each equal to its own suffix.
 */
package net.rim.protocol.http.content.transcoder.css;

public interface CssSelectorCodes
{
    
    /**
     * Interface fields are implicitly public static final, so these cannot be reassigned even
     * without final.
     */
    public static short CSS_SELECTOR_CODE_0 = 0;
    public static short CSS_SELECTOR_CODE_1 = 1;
    public static short CSS_SELECTOR_CODE_2 = 2;
    public static short CSS_SELECTOR_CODE_3 = 3;
    public static short CSS_SELECTOR_CODE_4 = 4;
    public static short CSS_SELECTOR_CODE_5 = 5;
    public static short CSS_SELECTOR_CODE_6 = 6;
    public static short CSS_SELECTOR_CODE_7 = 7;
    public static short CSS_SELECTOR_CODE_8 = 8;
    public static short CSS_SELECTOR_CODE_9 = 9;
    public static short CSS_SELECTOR_CODE_10 = 10;
    public static short CSS_SELECTOR_CODE_11 = 11;
    public static short CSS_SELECTOR_CODE_12 = 12;
    public static short CSS_SELECTOR_CODE_13 = 13;

}
