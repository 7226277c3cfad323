/*
 * Collects the integer codes for GME message versions, tags, flags, separators and commands, plus
 * the protocol name, for the classes that implement this interface.
 */
package net.rim.ippp.gme.message;

/**
 * MessageConstants is an interface containing static value used to identify
 * various parts of a GME message.
 */
public interface MessageConstants {
    /**
     * Several codes share a value and cannot be told apart by value alone: 0x20 is both VERSION
     * and FLAG_PLAIN, 0x30 both ENCODED_TAG and DESTINATION_TAG, 0x40 both PLAIN_TAG and
     * SOURCE_TAG, and 0x50 both BODY_TAG and EXPECTED_TAG.
     */
    public static final int VERSION = 0x20;
    public static final int HEADER_TAG = 0x10;
    public static final int FLAG_PLAIN = 0x20;
    public static final int FLAG_FLAGGED = 0x21;
    public static final int ROUTE_TAG = 0x60;
    public static final int EXTRA_TAG = 0x70;
    public static final int INT_SIZE = 4;
    public static final int BODY_TAG = 0x50;

    static public final String PROTOCOL_NAME = "IPPP";

    public static final int DATA_COMMAND = 0x03;
    public static final int SYSTEM_CHECK_COMMAND = 0x0a;
    public static final int SYSTEM_OK_COMMAND = 0x0b;
    public static final int DELIVERY_COMMAND = 0xfc;
    public static final int TRANSACTION_FAILURE_COMMAND = 0xfd;
    public static final int END_TAG = 0x0;
    public static final int ERROR_COMMAND = 0xff;
    public static final int ENCODED_TAG = 0x30;
    public static final int PLAIN_TAG = 0x40;
    public static final int LENGTH_SIZE = 4;
    public static final int DESTINATION_TAG = 0x30;
    public static final int SOURCE_TAG = 0x40;
    public static final int DEFAULT_ERROR_CODE = 0x41;
    public static final int EXPECTED_TAG = 0x50;
    public static final int ROUTE_SEPARATOR = 0x60;
    public static final int EXTRA_SEPARATOR = 0x70;

    /**
     * -1 lies outside the 0x00 to 0xff range of every other value here, so it cannot collide with
     * any of them.
     */
    public static final int NO_VALUE = -1;

}
