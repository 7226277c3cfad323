package net.rim.protocol.gme.implementation.parsing;

/**
 * The Interface GmeConstants.
 */
public interface GmeConstants {

    public static final int GME_VERSION = 32;

    /** Constant for source specified without confirmation. */
    public static final int SOURCE_WITHOUT_CONFIRMATION = 16;

    /** Constant for destination specified without confirmation. */
    public static final int DESTINATION_WITHOUT_CONFIRMATION = 32;

    /** Constant for destination specified with confirmation. */
    public static final int DESTINATION_WITH_CONFIRMATION = 33;

    /** Constant for packet consisting of source and GUID without confirmation. */
    public static final int SOURCE_GUID_WITHOUT_CONFIRMATION = 96;

    /**
     * Constant for packet consisting of source and GUID designated by only a destination without confirmation.
     */
    public static final int DESTINATION_GUID_WITHOUT_CONFIRMATION = 112;

    /**
     * This value matches the 4-byte length that GmeDeliveryMessage.writeTo writes before the
     * identifier's DataOutputStream.writeInt.
     */
    public static final int TRANSACTION_ID_LENGTH = 4;

    // GME Header Content Identifier Stuff

    public static final int CONTENT_IDENTIFIER = 80;

    public static final String CONTENT_IPPP = "IPPP";

    // GME Command Identifier

    public static final int COMMAND_DATA = 3;

    public static final int COMMAND_SYSTEM_CHECK = 10;

    public static final int COMMAND_SYSTEM_OK = 11;

    /** The command delivery. */
    public static final int COMMAND_DELIVERY = 252;

    /**
     * Command values above 127 still fit in one unsigned byte, as written by OutputStream.write
     * and returned by InputStream.read.
     */
    public static final int COMMAND_TRANSACTION_ERROR = 253;

    public static final int COMMAND_RESERVED = 0;

    public static final int COMMAND_INVALID = 255;

    // GME Data Section Var-Tuples
    public static final int DATA_INTEGER = 48;

    public static final int DATA_OPAQUE = 64;

    // GME Compression Encryption GME Data Section Header Length

    public static final int COMPRESSION_ENCRYPTION_FIELD_LENGTH = 4;

    /**
     * Error codes reuse values of other constants here, such as 48 and 64. They only mean an error
     * inside the error-code field.
     */
    public static final int ERROR_FAILURE_AT_SERVICE = 48;

    public static final int ERROR_UNHANDLED_GME_CMD = 64;

    public static final int ERROR_BAD_GME_FORMAT = 65;

    public static final int ERROR_TIMEOUT = 80;

    public static final int ERROR_INVALID_SERVICE_IDENTIFIER = 96;

    public static final int ERROR_DECRYPTION = 112;

    /**
     * This equals GmeInvalidMessage's default error code. That class sends a failure message only
     * for codes of 0 or more.
     */
    public static final int ERROR_GENERAL_FAILURE = -1;

}
