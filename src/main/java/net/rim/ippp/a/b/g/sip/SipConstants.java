/*
 * Shared constants for SIP message handling: header prefixes matched in text lines (each includes
 * its trailing colon and space), the SIP version token, a flags value, and type and status codes.
 * The two type groups reuse the values 2, 3 and 4, so the meaning depends on which group a caller
 * compares against.
 */
package net.rim.ippp.a.b.g.sip;

public interface SipConstants {

    static String UID_HEADER = "x-rim-bbsip-uid: ";
    static String CONTENT_LENGTH_HEADER = "Content-Length: ";
    static String SIP_VERSION = "SIP/2.0";

    static int DEFAULT_FLAGS = 16;

    static int TYPE_PING = 2;
    static int TYPE_RESPONSE = 3;
    static int TYPE_REQUEST = 4;
    static int TYPE_OPTIONS = 5;
    static int TYPE_ACK = 6;
    static int TYPE_BYE = 65;

    static int TYPE_NONE = 0;
    static int TYPE_STATUS = 1;
    static int TYPE_ERROR = 2;
    static int TYPE_UNKNOWN = 3;
    static int TYPE_INFO = 4;

    /**
     * Status codes count up from this base, so STATUS_OK is 0x0102 and STATUS_CLOSED is 0x0108.
     */
    static int STATUS_BASE = 0x0101;
    static int STATUS_OK = STATUS_BASE + 1;
    static int STATUS_FAILED = STATUS_BASE + 2;
    static int STATUS_BUSY = STATUS_BASE + 3;
    static int STATUS_TIMEOUT = STATUS_BASE + 4;
    static int STATUS_DENIED = STATUS_BASE + 5;
    static int STATUS_RETRY = STATUS_BASE + 6;
    static int STATUS_CLOSED = STATUS_BASE + 7;

}
