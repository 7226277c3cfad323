/*
 * Holds the tags, message types, sizes and marker strings that the GME message classes use by
 * simple name when they read and write messages.
 */
package net.rim.protocol.gme.implementation.message;

/**
 * This interface is used to denote GME Protocol specific values and byte
 * codes. It contains only constant declarations.
 */
public interface ProtocolConstants2 {
    public static final int MESSAGE_CODE_32 = 32;

    public static final int MESSAGE_CODE_16 = 16;

    public static final int FLAG_32 = 32;

    public static final int MESSAGE_CODE_33 = 33;

    public static final int MESSAGE_CODE_96 = 96;

    public static final int MESSAGE_CODE_112 = 112;

    public static final int MESSAGE_CODE_113 = 113;

    /**
     * Interface fields are implicitly public static final, so each value here is a compile-time
     * constant except PROTOCOL_SIGNATURE.
     */
    public static final int LENGTH_SIZE_4 = 4;

    public static final int MESSAGE_CODE_80 = 80;

    public static final String PROTOCOL_PREFIX = "IPPP";

    public static final int VERSION_3 = 3;

    public static final int MESSAGE_CODE_10 = 10;

    public static final int MESSAGE_CODE_11 = 11;

    public static final int MESSAGE_TYPE_252 = 252;

    public static final int TRANSACTION_FAILURE_TYPE = 253;

    public static final int NO_VALUE_0 = 0;

    public static final int ERROR_MESSAGE_TYPE = 255;

    /**
     * ID_TAG and ERROR_CODE_TAG share the value 48. TransactionFailureMessage uses ID_TAG to mark
     * both its transaction id and its error code.
     */
    public static final int ID_TAG = 48;

    public static final int OPTIONAL_DATA_TAG = 64;

    /**
     * Written as the field length before each writeInt, which always emits four bytes.
     */
    public static final int INT_SIZE_4 = 4;

    public static final int ZERO_0 = 0;

    public static final int ONE_1 = 1;

    public static final int TWO_2 = 2;

    public static final int ERROR_CODE_TAG = 48;

    /**
     * Has the same value as OPTIONAL_DATA_TAG.
     */
    public static final int OPTIONAL_TAG_64 = 64;

    public static final int TAG_65 = 65;

    public static final int TAG_80 = 80;

    public static final int TAG_96 = 96;

    public static final int TAG_112 = 112;

    public static final int TAG_128 = 128;

    public static final int NONE_MINUS_ONE = -1;

    /**
     * Built once at class initialization with the platform default charset. The field cannot be
     * reassigned, but the array's contents can still be changed.
     */
    public static byte[] PROTOCOL_SIGNATURE = "RIM_IM".getBytes();
}
