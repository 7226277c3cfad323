/*
 * Declares forty-three short codes, 0 through 42, in a plain sequence where each value equals its
 * own suffix. Unlike CssSelectorCodes, each field is marked final, though interface fields are
 * static and final either way. Implementing or referring classes see one flat namespace of codes.
 * Since every value matches its suffix, adding a code means continuing the sequence at 43, and
 * each existing number must stay what it is so that stored or exchanged codes keep their meaning.
 */
package net.rim.protocol.http.content.transcoder.css;

public interface CssValueCodes
{
    /**
     * The values are contiguous from 0, so any of them can index a 43-element array directly.
     */
    public static final short CSS_VALUE_CODE_0 = 0;
    public static final short CSS_VALUE_CODE_1 = 1;
    public static final short CSS_VALUE_CODE_2 = 2;
    public static final short CSS_VALUE_CODE_3 = 3;
    public static final short CSS_VALUE_CODE_4 = 4;
    public static final short CSS_VALUE_CODE_5 = 5;
    public static final short CSS_VALUE_CODE_6 = 6;
    public static final short CSS_VALUE_CODE_7 = 7;
    public static final short CSS_VALUE_CODE_8 = 8;
    public static final short CSS_VALUE_CODE_9 = 9;
    public static final short CSS_VALUE_CODE_10 = 10;
    public static final short CSS_VALUE_CODE_11 = 11;
    public static final short CSS_VALUE_CODE_12 = 12;
    public static final short CSS_VALUE_CODE_13 = 13;
    public static final short CSS_VALUE_CODE_14 = 14;
    public static final short CSS_VALUE_CODE_15 = 15;
    public static final short CSS_VALUE_CODE_16 = 16;
    public static final short CSS_VALUE_CODE_17 = 17;
    public static final short CSS_VALUE_CODE_18 = 18;
    public static final short CSS_VALUE_CODE_19 = 19;
    public static final short CSS_VALUE_CODE_20 = 20;
    public static final short CSS_VALUE_CODE_21 = 21;
    public static final short CSS_VALUE_CODE_22 = 22;
    public static final short CSS_VALUE_CODE_23 = 23;
    public static final short CSS_VALUE_CODE_24 = 24;
    public static final short CSS_VALUE_CODE_25 = 25;
    public static final short CSS_VALUE_CODE_26 = 26;
    public static final short CSS_VALUE_CODE_27 = 27;
    public static final short CSS_VALUE_CODE_28 = 28;
    public static final short CSS_VALUE_CODE_29 = 29;
    public static final short CSS_VALUE_CODE_30 = 30;
    public static final short CSS_VALUE_CODE_31 = 31;
    public static final short CSS_VALUE_CODE_32 = 32;
    public static final short CSS_VALUE_CODE_33 = 33;
    public static final short CSS_VALUE_CODE_34 = 34;
    public static final short CSS_VALUE_CODE_35 = 35;
    public static final short CSS_VALUE_CODE_36 = 36;
    public static final short CSS_VALUE_CODE_37 = 37;
    public static final short CSS_VALUE_CODE_38 = 38;
    public static final short CSS_VALUE_CODE_39 = 39;
    public static final short CSS_VALUE_CODE_40 = 40;
    public static final short CSS_VALUE_CODE_41 = 41;
    /**
     * 42 is the highest code, so the valid range is 0 to 42 inclusive.
     */
    public static final short CSS_VALUE_CODE_42 = 42;
}
