/*
 * Declares 43 short constants, CODE_0 through CODE_42, each holding the number in its own name,
 * from 0x0 up to 0x2A, with no gaps or repeats.
 */
package net.rim.ippp.css;

/**
 * Fields of an interface are implicitly public, static and final. A class implementing it can name
 * them without qualification, and a constant expression like these is inlined where it is used.
 */
public interface CssCodeConstants
{
    public static final short CODE_0 = 0x0;
    public static final short CODE_1 = 0x1;
    public static final short CODE_2 = 0x2;
    public static final short CODE_3 = 0x3;
    public static final short CODE_4 = 0x4;
    public static final short CODE_5 = 0x5;
    public static final short CODE_6 = 0x6;
    public static final short CODE_7 = 0x7;
    public static final short CODE_8 = 0x8;
    public static final short CODE_9 = 0x9;
    /**
     * From here on the literals use hex letters: CODE_10 is 0xA, and the last one, CODE_42, is
     * 0x2A, which is 42.
     */
    public static final short CODE_10 = 0xA;
    public static final short CODE_11 = 0xB;
    public static final short CODE_12 = 0xC;
    public static final short CODE_13 = 0xD;
    public static final short CODE_14 = 0xE;
    public static final short CODE_15 = 0xF;
    public static final short CODE_16 = 0x10;
    public static final short CODE_17 = 0x11;
    public static final short CODE_18 = 0x12;
    public static final short CODE_19 = 0x13;
    public static final short CODE_20 = 0x14;
    public static final short CODE_21 = 0x15;
    public static final short CODE_22 = 0x16;
    public static final short CODE_23 = 0x17;
    public static final short CODE_24 = 0x18;
    public static final short CODE_25 = 0x19;
    public static final short CODE_26 = 0x1A;
    public static final short CODE_27 = 0x1B;
    public static final short CODE_28 = 0x1C;
    public static final short CODE_29 = 0x1D;
    public static final short CODE_30 = 0x1E;
    public static final short CODE_31 = 0x1F;
    public static final short CODE_32 = 0x20;
    public static final short CODE_33 = 0x21;
    public static final short CODE_34 = 0x22;
    public static final short CODE_35 = 0x23;
    public static final short CODE_36 = 0x24;
    public static final short CODE_37 = 0x25;
    public static final short CODE_38 = 0x26;
    public static final short CODE_39 = 0x27;
    public static final short CODE_40 = 0x28;
    public static final short CODE_41 = 0x29;
    public static final short CODE_42 = 0x2A;
}
