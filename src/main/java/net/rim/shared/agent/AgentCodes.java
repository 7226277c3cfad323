/*
 * Plain int constants for agent status, mode and level, with no behaviour attached.
 */
package net.rim.shared.agent;

/**
 * Various status codes used by agent functions.
 */
public class AgentCodes {
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;
    public static final int STATUS_6 = 6;
    public static final int STATUS_7 = 7;
    public static final int STATUS_8 = 8;
    public static final int STATUS_9 = 9;
    public static final int STATUS_10 = 10;
    public static final int STATUS_11 = 11;
    public static final int STATUS_12 = 12;
    public static final int STATUS_13 = 13;
    public static final int STATUS_14 = 14;
    public static final int INTERNAL_ERR = 99; // INTERNAL ERROR

    /**
     * The MODE_ and LEVEL_ values 0 and 1 equal STATUS_0 and STATUS_1, so a value alone does not
     * show which set it came from.
     */
    public static final int MODE_OFF = 0;
    public static final int MODE_ON  = 1;

    public static final int LEVEL_OFF = 0;
    public static final int LEVEL_ON  = 1;


}
