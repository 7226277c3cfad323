/*
 * Defines integer status and error codes for the transcode interface and turns each code back into
 * a printable name. statusName and errorName are plain switches over the final constants, and a
 * code with no case comes back as its decimal text, so either method accepts any int. The status
 * and error ranges overlap, so a caller must know which kind a number is before naming it.
 */
package net.rim.protocol.file.content.transcoder.adapter;

/**
 * Status and error codes of the transcode interface, with their names.
 */
public class TranscodeCodes
{
    /**
     * This field and the others down to percentMax are not final, so any code can reassign them at
     * run time; unlike the codes below, they also could not serve as switch labels.
     */
    static public int baseYear = 1900;
    static public int maxYear  = 2000;
    static public int lastYear = 1999;
    static public int maxRetries = 3;

    static public int msPerSecond = 1000;

    static public int sizeLimitSmall = 10000;

    static public int sizeLimit = 110000;

    static public int percentMax = 100;

    /**
     * Status codes run from -1 to 6 and reuse error code values, e.g. 0 is both STATUS_SEND_FILE
     * and ERROR_SUCCESS.
     */
    static public final int STATUS_FILE_NOT_NEEDED = -1;

    static public final int STATUS_SEND_FILE = 0;

    static public final int STATUS_OK = 1;

    static public final int STATUS_DELAY = 2;

    static public final int STATUS_BUSY = 3;

    static public final int STATUS_DYING = 4;

    static public final int STATUS_FAIL   = 5;

    static public final int STATUS_DISCONNECTED   = 6;

    static public final int ERROR_SUCCESS                           = 0;

    static public final int ERROR_UNSPECIFIED                   	= 1;

    static public final int ERROR_FILE_NOT_FOUND                	= 2;

    static public final int ERROR_UNKNOWN_FORMAT                	= 3;

    static public final int ERROR_PASSWORD_NOT_HANDLED          	= 4;

    static public final int ERROR_PASSWORD_PROTECTED_FILE			= 5;

    static public final int ERROR_INVALID_PASSWORD					= 6;

    static public final int ERROR_INVALID_FILE						= 7;

    static public final int ERROR_CONVERSION_FAIL					= 8;

    static public final int ERROR_INVALID_FILE_NAME					= 9;

    static public final int ERROR_SUMMARY_FAIL						= 10;

    static public final int ERROR_SERVER_NOT_PRESENT				= 11;

    /**
     * This is distinct from ERROR_FILESIZE (246): errorName(12) gives "FILE_SIZE", which does not
     * contain the text ERROR_FILESIZE.
     */
    static public final int ERROR_FILE_SIZE							= 12;

    static public final int ERROR_FILE_TRANSFER						= 13;

    static public final int ERROR_SERVER_BUSY						= 14;

    static public final int ERROR_SUBMIT_PORT_CONSTRUCTION			= 15;

    static public final int ERROR_SUBMIT_BBAS_CAST					= 16;

    static public final int ERROR_SUBMIT_XML_PARSER					= 17;

    static public final int ERROR_SUBMIT_PARAMETER_TRANSFER			= 18;

    static public final int ERROR_SUBMIT_XML_CMD_BUILD				= 19;

    static public final int ERROR_SUBMIT_SAFE_ARRAY_ACCESS			= 20;

    static public final int ERROR_SUBMIT_PARAM_CREATION				= 21;

    static public final int ERROR_SERVER_FIND						= 22;

    static public final int ERROR_CMD_NOT_AVAILABLE		            = 23;

    static public final int ERROR_IMAGE_OUT_OF_SIZE_LIMIT           = 24;

    static public final int ERROR_DOCUMENT_EMPTY                     = 25;

    /**
     * errorName(246) returns "ERROR_FILESIZE"; HttpTranscodeAdapter.setError answers with status
     * 413 when an error message contains that text, and with 500 otherwise.
     */
    static public final int ERROR_FILESIZE                          = 246;

    /**
     * Returns the name for a status code, e.g. statusName(2) gives "DELAY"; any other value, such
     * as 7, comes back as "7", so the result is never null.
     */
    public static String statusName(int code) {
        switch (code) {
            case STATUS_FILE_NOT_NEEDED: return "FILE_NOT_NEEDED";
            case STATUS_SEND_FILE: return "SEND_FILE";
            case STATUS_OK: return "OK";
            case STATUS_DELAY: return "DELAY";
            case STATUS_BUSY: return "BUSY";
            case STATUS_DYING: return "DYING";
            case STATUS_FAIL: return "FAIL";
            case STATUS_DISCONNECTED: return "DISCONNECTED";
            default: return Integer.toString(code);
        }
    }

    /**
     * Maps an error code to its name in the same way, but the names do not always match the
     * constant names, e.g. ERROR_UNSPECIFIED gives "UNSPECIFIED_ERROR", and an unknown 26 gives
     * "26".
     */
    public static String errorName(int code) {
        switch (code) {
            case ERROR_SUCCESS: return "SUCCESS";
            case ERROR_UNSPECIFIED: return "UNSPECIFIED_ERROR";
            case ERROR_FILE_NOT_FOUND: return "FILE_NOT_FOUND";
            case ERROR_UNKNOWN_FORMAT: return "UNKNOWN_FORMAT";
            case ERROR_PASSWORD_NOT_HANDLED: return "PASSWORD_NOT_HANDLED";
            case ERROR_PASSWORD_PROTECTED_FILE: return "PASSWORD_PROTECTED_FILE";
            case ERROR_INVALID_PASSWORD: return "INVALID_PASSWORD";
            case ERROR_INVALID_FILE: return "INVALID_FILE";
            case ERROR_CONVERSION_FAIL: return "CONVERSION_FAIL";
            case ERROR_INVALID_FILE_NAME: return "INVALID_FILE_NAME";
            case ERROR_SUMMARY_FAIL: return "SUMMARY_FAIL";
            case ERROR_SERVER_NOT_PRESENT: return "SERVER_NOT_PRESENT";
            case ERROR_FILE_SIZE: return "FILE_SIZE";
            case ERROR_FILE_TRANSFER: return "FILE_TRANSFER_ERROR";
            case ERROR_SERVER_BUSY: return "SERVER_BUSY";
            case ERROR_SUBMIT_PORT_CONSTRUCTION: return "SUBMIT_PORT_CONSTRUCTION";
            case ERROR_SUBMIT_BBAS_CAST: return "SUBMIT_BBAS_VALUE_CONTAINER_CAST";
            case ERROR_SUBMIT_XML_PARSER: return "SUBMIT_XML_PARSER_CREATION";
            case ERROR_SUBMIT_PARAMETER_TRANSFER: return "SUBMIT_PARAMETER_TRANSFER";
            case ERROR_SUBMIT_XML_CMD_BUILD: return "SUBMIT_XML_CMD_BUILD";
            case ERROR_SUBMIT_SAFE_ARRAY_ACCESS: return "SUBMIT_SAFE_ARRAY_ACCESS";
            case ERROR_SUBMIT_PARAM_CREATION: return "SUBMIT_PARAM_CREATION";
            // From here on the returned names keep the ERROR_ prefix, unlike those above.
            case ERROR_SERVER_FIND: return "ERROR_SERVER_FIND";
            case ERROR_CMD_NOT_AVAILABLE: return "ERROR_CMD_NOT_AVAILABLE";
            case ERROR_IMAGE_OUT_OF_SIZE_LIMIT: return "ERROR_IMAGE_OUTOF_SIZELIMIT";
            case ERROR_DOCUMENT_EMPTY: return "ERROR_DOCUMENT_EMPTY";
            case ERROR_FILESIZE: return "ERROR_FILESIZE";
            default: return Integer.toString(code);
        }
    }
}
