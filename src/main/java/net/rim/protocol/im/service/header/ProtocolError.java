/*
 * Defines a fixed set of numbered MSP protocol errors, each holding a code, a retry flag and a
 * short and a long description, plus a reverse map from code to constant. The constants are built
 * when the class initializes and are registered in the static block. fromCode resolves a received
 * code against that map and builds a fresh, unregistered object for any code it does not know.
 * Because equals compares identity, comparing a looked-up error with a constant using == gives the
 * same result as equals.
 */
package net.rim.protocol.im.service.header;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This class serves as both a code and a container for MSP protocol errors.
 * </p>
 */
public class ProtocolError {

    /**
     * These are named values for the retryable argument: TRUE_FLAG marks an error whose failed
     * command may be retried, and FALSE_FLAG marks one that should not be.
     */
    private static final boolean TRUE_FLAG = true;
    private static final boolean FALSE_FLAG = false;

    /**
     * Each constant pairs a code with its retry flag and descriptions. Every code must be unique,
     * because the reverse map keyed on the code keeps only the last object put for it.
     */
    public static final ProtocolError VC_NOT_ESTABLISHED = new ProtocolError(0x0001, TRUE_FLAG,
            "Virtual connection not established",
            "The first command sent on a new socket must be a connect or reconnect");

    /**
     * Reserved codes use the two-argument constructor, so they are retryable and their short and
     * long descriptions hold the same text.
     */
    public static final ProtocolError RESERVED_1 = new ProtocolError(0x0002, "Reserved for future use");

    public static final ProtocolError INVALID_VIRTUAL_CONNECTION = new ProtocolError(0x0003, TRUE_FLAG,
            "Invalid virtual connection", "The specified virtual connection does not exist");

    public static final ProtocolError WRONG_SERVER = new ProtocolError(0x0004, TRUE_FLAG, "Wrong server",
            "The client attempted a reconnect to the wrong server after having been requested to redirect. The error "
            + "response contains a Direct IP extension header with the information the client needs for the reconnect "
            + "request. ");

    public static final ProtocolError INVALID_COMMAND = new ProtocolError(0x0005, TRUE_FLAG, "Invalid command",
            "The PDU is invalid or the extension headers are out of order.");

    public static final ProtocolError BAD_EXTENSION_HEADER = new ProtocolError(0x0006, TRUE_FLAG,
            "Bad extension header", "The extension header is invalid");

    public static final ProtocolError BAD_SEQUENCE_NUMBER = new ProtocolError(0x0007, TRUE_FLAG,
            "Bad sequence number", "The sequence number is not within the expected range. The error returned contains"
                    + " the expected next sequence number. If this is not acceptable, the client must disconnect and "
                    + "reconnect to reset the sequence number counter on the server.");

    public static final ProtocolError DESERIALIZATION_ERROR = new ProtocolError(0x0008, FALSE_FLAG,
            "Deserialization error", "An error occurred in decompressing or deserializing the SOAP part of a message "
                    + "into an XML document.");

    public static final ProtocolError VIRTUAL_CONNECTION_HEADER_MISSING = new ProtocolError(0x0009, TRUE_FLAG,
            "Virtual connection header missing", "The command requires a Virtual Connection extension header.");

    public static final ProtocolError INTERNAL_ERROR = new ProtocolError(0x000a, FALSE_FLAG, "Internal error",
            "The MWS Proxy server is not functioning correctly and cannot complete the command.");

    public static final ProtocolError MAX_PAYLOAD_SIZE_TOO_SMALL = new ProtocolError(0x000b, TRUE_FLAG,
            "Max payload size too small", "The maximum payload size requested is smaller than the minimum allowed by "
                    + "the MWS Proxy server.");

    public static final ProtocolError FRAME_SIZE_TOO_LARGE = new ProtocolError(0x000c, TRUE_FLAG,
            "Frame size too large", "The frame size requested is larger than the MWS Proxy server allows.");

    public static final ProtocolError WINDOW_SIZE_INVALID = new ProtocolError(0x000d, TRUE_FLAG, "Window size invalid",
            "The window size must be greater than zero");

    public static final ProtocolError SOAP_PART_TOO_LARGE = new ProtocolError(0x000e, TRUE_FLAG,
            "SOAP part too large", "The SOAP part is larger than the MWS Proxy server allows.");

    public static final ProtocolError BLOB_PART_TOO_LARGE = new ProtocolError(0x000f, TRUE_FLAG,
            "BLOB part too large", "The BLOB part is larger than the MWS Proxy server allows.");

    public static final ProtocolError TOO_MANY_BLOB_PARTS = new ProtocolError(0x0010, TRUE_FLAG,
            "Too many BLOB parts", "There are more BLOB parts than the MWS Proxy server allows.");

    public static final ProtocolError MESSAGE_MISSING_SOAP_PART = new ProtocolError(0x0011, TRUE_FLAG,
            "Message must have SOAP part", "A SOAP part for a message must preceed a BLOB part.");

    public static final ProtocolError INCOMING_QUEUE_FULL = new ProtocolError(0x0012, FALSE_FLAG,
            "Incoming message queue full", "The receive message queue for the MWS Proxy server is full.");

    public static final ProtocolError RESERVED_19 = new ProtocolError(0x0013, "Reserved for future use");

    public static final ProtocolError PAYLOAD_SIZE_TOO_SMALL = new ProtocolError(0x0014, TRUE_FLAG,
            "Payload size too small", "The payload is smaller than the MWS Proxy server allows.");

    public static final ProtocolError RESERVED_21 = new ProtocolError(0x0015, "Reserved for future use");

    public static final ProtocolError UNKNOWN_SERVER_ERROR = new ProtocolError(0x0016, FALSE_FLAG,
            "Unknown error on server ",
            "An unknown error occurred on the MWS Proxy server in processing a frame or message");

    public static final ProtocolError UNKNOWN_BLOB_COMPRESSION = new ProtocolError(0x0017, TRUE_FLAG,
            "Unknown BLOB compression type", "The BLOB compression type is reserved for future use and must be zero "
                    + "(0). ");

    public static final ProtocolError UNSUPPORTED_PROTOCOL_VERSION = new ProtocolError(0x0018, TRUE_FLAG,
            "Unsupported protocol version",
            "The protocol version specified in the PDU header is not supported. ");

    public static final ProtocolError RESERVED_25 = new ProtocolError(0x0019, "Reserved for future use");

    public static final ProtocolError RESERVED_26 = new ProtocolError(0x001A, "Reserved for future use");

    public static final ProtocolError UNKNOWN_SOAP_COMPRESSION = new ProtocolError(0x001B, TRUE_FLAG,
            "Unknown SOAP compression type", "The compression capabilites specified by the client in the Capability "
                    + "Extension header do not match any of the compression types supported by the server. ");

    public static final ProtocolError EXTENSION_HEADER_EMPTY = new ProtocolError(0x001C, TRUE_FLAG,
            "Extension header empty ", "A Capability Extension header is required with a connect or reconnect request."
                    + " ");

    /**
     * This constant is never put into the reverse map, so fromCode(0xFFFF) returns a newly built
     * object with the descriptions given in fromCode, and that object is not == to this constant.
     */
    public static final ProtocolError UNSUPPORTED_ERROR_CODE =
            new ProtocolError(0xFFFF, "Unsupported error code ");

    // Reverse lookup map for converting error code into its object
    private static final Map CODES_BY_VALUE = new HashMap();

    static {
        // Registers every constant declared above except UNSUPPORTED_ERROR_CODE, each keyed by its
        // boxed code. The constants are already initialized here because they are declared earlier
        // in the class. A new constant is found by fromCode only if a put for it is added to this
        // block.
        CODES_BY_VALUE.put(new Integer(VC_NOT_ESTABLISHED.getCode()), VC_NOT_ESTABLISHED);
        CODES_BY_VALUE.put(new Integer(RESERVED_1.getCode()), RESERVED_1);
        CODES_BY_VALUE.put(new Integer(INVALID_VIRTUAL_CONNECTION.getCode()), INVALID_VIRTUAL_CONNECTION);
        CODES_BY_VALUE.put(new Integer(WRONG_SERVER.getCode()), WRONG_SERVER);
        CODES_BY_VALUE.put(new Integer(INVALID_COMMAND.getCode()), INVALID_COMMAND);
        CODES_BY_VALUE.put(new Integer(BAD_EXTENSION_HEADER.getCode()), BAD_EXTENSION_HEADER);
        CODES_BY_VALUE.put(new Integer(BAD_SEQUENCE_NUMBER.getCode()), BAD_SEQUENCE_NUMBER);
        CODES_BY_VALUE.put(new Integer(DESERIALIZATION_ERROR.getCode()), DESERIALIZATION_ERROR);
        CODES_BY_VALUE.put(new Integer(VIRTUAL_CONNECTION_HEADER_MISSING.getCode()), VIRTUAL_CONNECTION_HEADER_MISSING);
        CODES_BY_VALUE.put(new Integer(INTERNAL_ERROR.getCode()), INTERNAL_ERROR);
        CODES_BY_VALUE.put(new Integer(MAX_PAYLOAD_SIZE_TOO_SMALL.getCode()), MAX_PAYLOAD_SIZE_TOO_SMALL);
        CODES_BY_VALUE.put(new Integer(FRAME_SIZE_TOO_LARGE.getCode()), FRAME_SIZE_TOO_LARGE);
        CODES_BY_VALUE.put(new Integer(WINDOW_SIZE_INVALID.getCode()), WINDOW_SIZE_INVALID);
        CODES_BY_VALUE.put(new Integer(SOAP_PART_TOO_LARGE.getCode()), SOAP_PART_TOO_LARGE);
        CODES_BY_VALUE.put(new Integer(BLOB_PART_TOO_LARGE.getCode()), BLOB_PART_TOO_LARGE);
        CODES_BY_VALUE.put(new Integer(TOO_MANY_BLOB_PARTS.getCode()), TOO_MANY_BLOB_PARTS);
        CODES_BY_VALUE.put(new Integer(MESSAGE_MISSING_SOAP_PART.getCode()), MESSAGE_MISSING_SOAP_PART);
        CODES_BY_VALUE.put(new Integer(INCOMING_QUEUE_FULL.getCode()), INCOMING_QUEUE_FULL);
        CODES_BY_VALUE.put(new Integer(RESERVED_19.getCode()), RESERVED_19);
        CODES_BY_VALUE.put(new Integer(PAYLOAD_SIZE_TOO_SMALL.getCode()), PAYLOAD_SIZE_TOO_SMALL);
        CODES_BY_VALUE.put(new Integer(RESERVED_21.getCode()), RESERVED_21);
        CODES_BY_VALUE.put(new Integer(UNKNOWN_SERVER_ERROR.getCode()), UNKNOWN_SERVER_ERROR);
        CODES_BY_VALUE.put(new Integer(UNKNOWN_BLOB_COMPRESSION.getCode()), UNKNOWN_BLOB_COMPRESSION);
        CODES_BY_VALUE.put(new Integer(UNSUPPORTED_PROTOCOL_VERSION.getCode()), UNSUPPORTED_PROTOCOL_VERSION);
        CODES_BY_VALUE.put(new Integer(RESERVED_25.getCode()), RESERVED_25);
        CODES_BY_VALUE.put(new Integer(RESERVED_26.getCode()), RESERVED_26);
        CODES_BY_VALUE.put(new Integer(UNKNOWN_SOAP_COMPRESSION.getCode()), UNKNOWN_SOAP_COMPRESSION);
        CODES_BY_VALUE.put(new Integer(EXTENSION_HEADER_EMPTY.getCode()), EXTENSION_HEADER_EMPTY);
    }

    /**
     * Returns the <code>ProtocolError</code> object for the given error code.
     *
     * @param code The error code.
     */
    public static ProtocolError fromCode(int code) {
        // The int is boxed so that Integer.equals matches the stored key. For example,
        // fromCode(0x0004) returns the WRONG_SERVER instance itself, so callers can test the
        // result with ==.
        ProtocolError protocolError = (ProtocolError) CODES_BY_VALUE.get(new Integer(code));
        if (protocolError == null) {
            // An unknown code such as 0x0020 gets a new retryable object on every call. Such a
            // result never equals another such result or any constant, because equals compares
            // identity.
            protocolError = new ProtocolError(code, TRUE_FLAG, "Unsupported error code",
                    "MWS Proxy has sent an error code that is not supported by the client");
        }

        return protocolError;
    }

    /**
     * Returns the error code.
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Returns the error code as a hexadecimal string.
     */
    public String getHexCode() {
        // The hex text has no padding and no prefix: 0x000a gives "a" and 0x001C gives "1c".
        return Integer.toHexString(this.code);
    }

    /**
     * Returns <code>true</code> if the failed command can be retried, or <code>false</code> if the command should not
     * be retried.
     */
    public boolean isRetryable() {
        return this.retryable;
    }

    /**
     * Returns a short, human readable description of this protocol error.
     */
    public String getShortDescription() {
        return this.shortDescription;
    }

    /**
     * Returns a longer, more detailed description of this protocol error.
     */
    public String getLongDescription() {
        return this.longDescription;
    }

    /**
     * Returns a human readable representation of this protocol error.
     */
    @Override
    public String toString() {
        // Joins the hex code, a space, the short description, a dash and the long description. A
        // reserved code shows its text twice, as in "2 Reserved for future use-Reserved for future
        // use".
        StringBuilder builder = new StringBuilder();
        builder.append(getHexCode()).append(" ");
        builder.append(this.shortDescription).append("-");
        builder.append(this.longDescription);

        return builder.toString();
    }

    /**
     * This method will return true only if the two objects are the same instance.
     */
    @Override
    public boolean equals(Object object) {
        // hashCode is not overridden, so the inherited identity hash stays consistent with this
        // identity-based equality, and instances work as keys in hash collections.
        return this == object;
    }

    /**
     * These fields are set only by the private constructor and have no setters, so each instance
     * keeps the values it was built with.
     */
    private int code;
    private String shortDescription;
    private String longDescription;
    private boolean retryable;

    /**
     * Being private, this constructor means instances come only from the constants here and from
     * fromCode.
     */
    private ProtocolError(int code, boolean retryable, String shortDescription, String longDescription) {
        this.code = code;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.retryable = retryable;
    }

    /**
     * Uses the one text for both descriptions and always marks the error as retryable.
     */
    private ProtocolError(int code, String description) {
        this(code, TRUE_FLAG, description, description);
    }
}
