/*
 * Token values and flag bits for the session stream read by BrowserSessionParser. Tag codes are
 * matched against the low six bits of a tag byte; content tokens reuse the same numbers inside a
 * tag's content.
 */
package net.rim.protocol.iplayer.connection.handler.device.browsersession;

interface WbxmlTokens
{
    int SWITCH_PAGE = 0;
    int END = 1;
    int STRING_INLINE = 3;
    int OPAQUE = 195;
    /**
     * Bits tested on a tag byte: 128 means nested content follows, and 64 means a later END closes
     * the tag.
     */
    int CONTENT_FLAG = 128;
    int ATTRIBUTE_FLAG = 64;

    // tag codes
    byte SESSION_TOKEN = 5;
    byte CACHE_CONTROL_TOKEN = 6;
    byte CACHE_SIZE_TOKEN = 7;
    byte CACHE_ENTRY_TOKEN = 8;
    byte EMPTY_TOKEN = 9;
    byte VERSION_TOKEN = 10;
    byte MEM_FREE_TOKEN = 11;
    byte HMAC_TOKEN = 12;
    byte DEFAULT_EXPIRY_TOKEN = 13;

    // tokens read inside a tag's content
    byte SESSION_ID_TOKEN = 5;
    byte BYTES_TOKEN = 6;
    byte ETAG_TOKEN = 7;
    byte EXPIRY_TOKEN = 8;
    byte INT_TOKEN = 9;
    byte DATE_TOKEN = 10;
    byte TARGET_ENTRY_TOKEN = 11;
    byte TARGET_CONTENT_TOKEN = 12;
    byte TARGET_CLEAR_TOKEN = 13;
    byte TARGET_RESET_TOKEN = 14;
}
